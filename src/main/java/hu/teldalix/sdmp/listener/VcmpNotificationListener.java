/*
 * Picks up notifications posted on the device and forwards them as an in-process broadcast for
 * NotificationReceiver. Only notifications with a category are forwarded. Missing ticker or text
 * values are replaced before the five extras are packed into an intent with
 * Constants.INTENT_NOTIFICATION_RECEIVED_ACTION.
 */
package hu.teldalix.sdmp.listener;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import hu.teldalix.sdmp.util.Constants;

public class VcmpNotificationListener extends NotificationListenerService {
    private Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, which runs before the system delivers notification callbacks, so
        // onNotificationPosted has a context for LocalBroadcastManager.
        context = getApplicationContext();
    }
    @Override
    public IBinder onBind( Intent intent ) {
        // Returning the superclass binder keeps the system's notification listener connection;
        // returning null here would stop the callbacks.
        return super.onBind( intent );
    }
    @Override
    public void onNotificationPosted( StatusBarNotification sbn ) {
        String packageName = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        if ( notification != null && notification.category != null ) {
            String category = notification.category;
            // The ticker falls back to the category, so the ticker extra sent below is never null.
            String ticker = category;
            if ( notification.tickerText != null ) {
                ticker = notification.tickerText.toString();
            }
            Bundle extras = notification.extras;
            String title = extras.getString(Notification.EXTRA_TITLE);
            // A fixed fallback string is sent when the notification has no EXTRA_TEXT.
            String text = "t\u00f6bb \u00fczenet";
            if ( extras.getCharSequence(Notification.EXTRA_TEXT) != null ) {
                text = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            }

            Intent notificationIntent = new Intent( Constants.INTENT_NOTIFICATION_RECEIVED_ACTION );
            notificationIntent.putExtra("package", packageName);
            notificationIntent.putExtra("ticker", ticker);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("text", text);
            notificationIntent.putExtra("category", category);

            LocalBroadcastManager.getInstance( context ).sendBroadcast( notificationIntent );
        }
    }
    @Override
    public void onNotificationRemoved( StatusBarNotification sbn ) {
        Log.i( "Msg", "Notification Removed" );
    }
}
