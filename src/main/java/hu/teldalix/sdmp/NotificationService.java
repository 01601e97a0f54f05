/*
 * Keeps a foreground status-bar notification for playback, built from the shared
 * NotificationWrapper singleton that holds the current track, album art and play state. A start
 * intent with the start action refreshes or builds the notification, and one with the stop action
 * removes it and stops the service. The first refresh, or any refresh while no track is set, goes
 * through createNotification, which creates the notification object and its custom view. Later
 * refreshes only replace the view on that same object. Both paths post it with startForeground
 * under one fixed id, so each post replaces the last.
 */
package hu.teldalix.sdmp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import hu.teldalix.sdmp.util.Constants;
import hu.teldalix.sdmp.util.NotificationWrapper;

/**
 * Notification service.
 *
 */
public class NotificationService extends Service {


    /** The remoteview is displayed in the notification bar.*/
    private RemoteViews remoteView;
    /** The notification.*/
    private Notification notification;

    /**
     * Start command.
     *
     * {@inheritDoc}
     * @see android.app.Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {


        // A null intent, which the system can deliver when it restarts a sticky service, falls
        // through and only returns START_STICKY.
        if (intent != null &&
                intent.getAction().equals(Constants.NOTIFICATION_SERVICE_START_ACTION)) {

            updateNotificationWidget();
        } else if (intent != null &&
                intent.getAction().equals(Constants.NOTIFICATION_SERVICE_STOP_ACTION)) {

            // Passing true also removes the notification, and stopSelf then ends the service.
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }

    /**Creates the notification, which is displayed on the status bar.*/
    private void createNotification() {

        // The wrapper is shared state, so a default album art stored here stays in place for later
        // updates as well.
        final NotificationWrapper wrapper = NotificationWrapper.getInstance();

        if (wrapper.getAlbumart() == null) {

            // Without album art, the launcher icon is stored in the wrapper so the view never gets
            // a null bitmap.
            wrapper.setAlbumart(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher));
        }

        final int icon = android.R.drawable.ic_media_play;
        final long when = System.currentTimeMillis();

        // From Lollipop on the builder is used; before that, the legacy constructor takes the
        // icon, the ticker text and a timestamp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            this.notification = createNotificationObject();
        } else {

            this.notification = new Notification(icon, this.getString(R.string.app_name), when);
        }

        this.remoteView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        this.remoteView.setImageViewBitmap(R.id.imageViewAlbumArt, wrapper.getAlbumart());
        // With no track yet, both text fields are set to empty strings.
        this.remoteView.setTextViewText(R.id.textSongName, ( wrapper.getTrack() != null ? wrapper.getTrack().getTitle() : "" ));
        this.remoteView.setTextViewText(R.id.textAlbumName, ( wrapper.getTrack() != null ? wrapper.getTrack().getArtist() : "" ));
        // The button shows the pause icon while playing and the play icon otherwise.
        this.remoteView.setImageViewResource(R.id.btnPause, wrapper.isPlaying() ?
                android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);


        // The custom view replaces the standard layout of the notification.
        this.notification.contentView = this.remoteView;


        final Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setAction(Constants.NOTIFICATION_PLAY_ACTION);

        // Play PendingIntent
        final PendingIntent pendingPlayIntent = PendingIntent.getActivity(this, 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the button opens MainActivity with the play action; FLAG_UPDATE_CURRENT reuses a
        // matching pending intent rather than making a new one.
        this.remoteView.setOnClickPendingIntent(R.id.btnPause, pendingPlayIntent);

        // Both pending intents use request code 0 but differ in action, so they stay separate;
        // FLAG_CANCEL_CURRENT drops the earlier body-tap intent before making this one.
        final PendingIntent showApp = PendingIntent.getActivity(this, 0,
            new Intent(getApplicationContext(), MainActivity.class),
            PendingIntent.FLAG_CANCEL_CURRENT);

        this.notification.contentIntent = showApp;

        // Puts the service in the foreground with this notification, under the same id the refresh
        // path reposts to.
        startForeground(Constants.NOTIFICATION_ID, this.notification);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification createNotificationObject() {

        final Bitmap icon = BitmapFactory.decodeResource(getResources(),
            android.R.drawable.ic_media_play);

        // The built notification is stored in the field as well as returned, and the caller
        // assigns it again.
        this.notification  = new Notification.Builder(this)
          .setContentTitle(getString(R.string.app_name))
          .setContentText(getString(R.string.app_name))
          .setSmallIcon(android.R.drawable.ic_media_play)
          .setLargeIcon(icon)
          .setColor(Color.RED)
          .build();

        return this.notification;


    }

    /**Updates notification bar.*/
    public void updateNotificationWidget() {

        final NotificationWrapper wrapper = NotificationWrapper.getInstance();

        if (wrapper.getAlbumart() == null) {

            wrapper.setAlbumart(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher));
        }

        // Once a notification exists and a track is known, only the views are refreshed, on a
        // fresh remote view so that the changes do not pile up. Otherwise the whole notification
        // is rebuilt.
        if (this.remoteView != null && wrapper.getTrack() != null) {

            this.remoteView = new RemoteViews(getPackageName(), R.layout.custom_notification);
            this.remoteView.setTextViewText(R.id.textSongName, wrapper.getTrack().getTitle());
            this.remoteView.setTextViewText(R.id.textAlbumName, wrapper.getTrack().getArtist());
            this.remoteView.setImageViewBitmap(R.id.imageViewAlbumArt, wrapper.getAlbumart());
            this.remoteView.setImageViewResource(R.id.btnPause, wrapper.isPlaying() ?
                    android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            // The fresh view carries no click handler, so the play intent is set on it each time;
            // the body-tap intent stays on the reused notification.
            this.remoteView.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getActivity(this, 0,
                new Intent(getApplicationContext(), MainActivity.class).setAction(Constants.NOTIFICATION_PLAY_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT));
            this.notification.contentView = this.remoteView;

            // Reposting under the same id updates the shown notification in place.
            startForeground(Constants.NOTIFICATION_ID, this.notification);
        } else {

            createNotification();
        }

    }

    /**
     * Binding is not supported.
     *
     * {@inheritDoc}
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(final Intent intent) {

        return null;
    }

}
