/*
 * Screen for editing playlists. Every music track in external media storage is loaded once into a
 * map, and two lists show the tracks still available and those chosen for the playlist picked in
 * the spinner. Tapping an available track or the add-all button moves tracks to the chosen list,
 * and removeTrack moves one back. The search box narrows the available list while keeping chosen
 * tracks out of it. Picking a playlist with a positive id loads its members through PlaylistUtil;
 * save and delete use the same helper and mark the application's playlists as not synchronized. A
 * separate notification, posted and cancelled under one id, marks a media scan in progress.
 */
package hu.teldalix.sdmp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RemoteViews;

import hu.teldalix.sdmp.playlist.PlaylistUtil;
import hu.teldalix.sdmp.ui.AvailableTrackAdapter;
import hu.teldalix.sdmp.ui.PlaylistSpinner;
import hu.teldalix.sdmp.ui.SelectedTrackAdapter;
import hu.teldalix.sdmp.util.PlayListWrapper;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Playlist editor.
 *
 */
public class PlaylistActivity extends BaseActivity {

    /**
     * The notification id is this string's hashCode, so posting and cancelling match as long as
     * both use it.
     */
    private static final String NOTIFICATION_SCAN_IN_PROGRESS = "hu.teldalix.sdmp.NOTIFICATION_INPROGRESS";

    MediaScannerConnection conn;
    private AvailableTrackAdapter availableAdapter;
    private ListView availableView;
    private SelectedTrackAdapter selectedAdapter;
    private ListView selectedView;
    /**
     * Every loaded track, keyed by its MediaStore id; the LinkedHashMap keeps the query's artist,
     * album and track order, and both full reloads and searches are rebuilt from it.
     */
    private Map<Long, TrackWrapper> alltrack = new LinkedHashMap<Long, TrackWrapper>();

    private PlaylistSpinner playlistSpinner;
    private EditText search;
    private EditText name;
    private PlaylistUtil util;
    /**
     * The playlist that the save button writes into and the delete button removes; the spinner
     * sets it, and a successful save sets it back to null.
     */
    private PlayListWrapper selectedPlaylist;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_playlist;
    }

    @Override
    public void afterPermissionsGranted() {

    }


    /**
     * {@inheritDoc}
     *
     * @see BaseActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        this.util = new PlaylistUtil(this);

        // Tracks are read before buildUi because the available list is seeded from alltrack when
        // its adapter is made.
        getTracks();

        buildUi();
    }

    /** Builds the UI.*/
    public void buildUi() {

        final ImageButton save = (ImageButton) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // A name needs at least two characters, so an empty or one-character name falls to
                // the snackbar branch; with no playlist selected, a valid name does nothing.
                if (null!=PlaylistActivity.this.name.getText() && PlaylistActivity.this.name.getText().length()>1) {

                    if (PlaylistActivity.this.selectedPlaylist != null) {

                        PlaylistActivity.this.selectedPlaylist.setName(PlaylistActivity.this.name.getText()
                                .toString());

                        try {

                            // Any exception from saving is shown as its message in a snackbar that
                            // stays until dismissed, and the form is left unchanged.
                            PlaylistActivity.this.util.savePlaylist(
                                    PlaylistActivity.this.selectedPlaylist,
                                    PlaylistActivity.this.selectedAdapter.getTracks());
                            // After a successful save the form is reset: no playlist, an empty
                            // chosen list, a refreshed spinner and a blank name.
                            PlaylistActivity.this.selectedPlaylist = null;
                            PlaylistActivity.this.selectedAdapter.clear();
                            PlaylistActivity.this.playlistSpinner.refresh();
                            PlaylistActivity.this.name.setText(null);

                            // Flags the application's playlists as not synchronized.
                            getVcmpApplication().setPlaylistsSynchronized(false);

                        } catch (Exception e) {

                            final Snackbar snackbar =
                                    Snackbar.make(PlaylistActivity.this.name,
                                        e.getMessage(), Snackbar.LENGTH_INDEFINITE);

                            snackbar.setAction("OK", new View.OnClickListener() {

                                @Override
                                public void onClick(final View v) {

                                    // OK returns focus to the name field so the user can correct
                                    // it.
                                    PlaylistActivity.this.name.requestFocus();
                                }

                            });


                            snackbar.show();
                        }


                    }

                    } else {

                        final Snackbar snackbar =
                                Snackbar.make(PlaylistActivity.this.name,
                                    R.string.message_playlist_name_required, Snackbar.LENGTH_INDEFINITE);

                        snackbar.setAction("OK", new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {

                                PlaylistActivity.this.name.requestFocus();
                            }

                        });


                        snackbar.show();
                    }

            }
        });

        final ImageButton delete = (ImageButton) findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                final AlertDialog.Builder adb = new AlertDialog.Builder(PlaylistActivity.this)
                    .setTitle(getStringResource(R.string.message_confirm)).setMessage(
                            getStringResource(R.string.message_delete_playlist)).setIcon(
                        android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {

                                    // Deletes the current selectedPlaylist; after the spinner
                                    // refresh, the field points at the spinner's first item,
                                    // though the spinner's own selection is not changed here.
                                    PlaylistActivity.this.util
                                        .deletePlaylist(PlaylistActivity.this.selectedPlaylist);
                                    PlaylistActivity.this.selectedPlaylist = null;
                                    PlaylistActivity.this.playlistSpinner.refresh();
                                    PlaylistActivity.this.selectedPlaylist =
                                            (PlayListWrapper) PlaylistActivity.this.playlistSpinner
                                                .getItemAtPosition(0);

                                    PlaylistActivity.this.selectedAdapter.clear();

                                    getVcmpApplication().setPlaylistsSynchronized(false);
                                }
                            })
                    .setNegativeButton(android.R.string.no, null);
                // The no button has no listener, so it only closes the dialog and nothing changes.
                adb.show();

            }
        });

        this.playlistSpinner = (PlaylistSpinner) findViewById(R.id.list);

        this.playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                    final long id) {

                // Clearing the search runs filter with an empty string, so the available list
                // shows every unselected track before the selection is applied.
                PlaylistActivity.this.search.setText(null);

                final PlayListWrapper playlist = (PlayListWrapper) parent.getItemAtPosition(position);

                PlaylistActivity.this.selectedPlaylist = playlist;

                // Only positive ids load members from a stored playlist; any other entry resets
                // both lists and the name, the same as when nothing is selected.
                if (playlist.getId() > 0) {

                    PlaylistActivity.this.name.setText(playlist.getName());
                    reloadSelectedList(playlist);
                } else {

                    reloadAvailableList();
                    PlaylistActivity.this.selectedAdapter.clear();
                    PlaylistActivity.this.name.setText(null);
                }

            }


            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

                reloadAvailableList();
                PlaylistActivity.this.selectedAdapter.clear();
                PlaylistActivity.this.name.setText(null);
            }
        });

        this.availableView = (ListView) findViewById(R.id.listview1);

        // The adapter gets its own list built from the map values, so removing tracks from the
        // list leaves alltrack unchanged.
        final ArrayList<TrackWrapper> availableTracks = new ArrayList<TrackWrapper>();
        availableTracks.addAll(this.alltrack.values());

        this.availableAdapter = new AvailableTrackAdapter(this, availableTracks);
        this.availableView.setAdapter(this.availableAdapter);

        this.selectedView = (ListView) findViewById(R.id.listview2);
        final ArrayList<TrackWrapper> selected = new ArrayList<TrackWrapper>();
        this.selectedAdapter = new SelectedTrackAdapter(this, selected);
        this.selectedView.setAdapter(this.selectedAdapter);

        this.availableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {

                // A tapped track moves from the available list to the chosen one.
                final TrackWrapper track = (TrackWrapper) parent.getItemAtPosition(position);
                PlaylistActivity.this.selectedAdapter.add(track);
                PlaylistActivity.this.availableAdapter.remove(track);

            }
        });

        this.search = (EditText) findViewById(R.id.search);
        this.search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {



            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {



            }

            @Override
            public void afterTextChanged(final Editable text) {

                // Every text change filters again; a null Editable is passed on as null, which
                // filter treats like empty text.
                filter(text != null ? text.toString() : null);

            }
        });
        // The name field is assigned here, after listeners that use it are registered; those only
        // run on later events.
        this.name = (EditText) findViewById(R.id.nameedit);
        final Button button = (Button) findViewById(R.id.addall);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Items are copied out first because removing them while indexing the adapter
                // would shift later items. For example, with four items, removing index 0 moves
                // item 1 to index 0 while i moves on to 1, so every second item would be skipped.
                final List<TrackWrapper> tracks = new ArrayList<TrackWrapper>();
                for (int i = 0; i < PlaylistActivity.this.availableAdapter.getCount(); i++) {

                    tracks.add(PlaylistActivity.this.availableAdapter.getItem(i));
                }

                for (final TrackWrapper track : tracks) {

                    PlaylistActivity.this.selectedAdapter.add(track);
                    PlaylistActivity.this.availableAdapter.remove(track);
                }


            }
        });

    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {

        super.onResume();

        // The spinner is refreshed each time the screen comes back, so its playlist entries are
        // reloaded.
        this.playlistSpinner.refresh();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification createNotificationObject() {

        final Bitmap icon = BitmapFactory.decodeResource(getResources(),
            android.R.drawable.ic_popup_sync);

        // Lollipop builder form of the scan-progress notification, with the sync icon as both
        // small and large icon.
        final Notification notification  = new Notification.Builder(this)
          .setContentTitle(getStringResource(R.string.app_name))
          .setContentText(getStringResource(R.string.message_media_scanner_progress))
          .setSmallIcon(android.R.drawable.ic_popup_sync)
          .setLargeIcon(icon).build();

        return notification;
    }

    /**
     * Posts the scan-progress notification; before Lollipop it uses the legacy constructor with
     * the scanningprogress layout as its content view.
     */
    private void createNotification() {

        Notification notification;
        final int sdk = Build.VERSION.SDK_INT;
        final long when = System.currentTimeMillis();

        final NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {

            notification = createNotificationObject();

        } else {

            final int icon = android.R.drawable.ic_popup_sync;
            notification = new Notification(icon,
                getStringResource(R.string.message_media_scanner_progress), when);
            final RemoteViews remoteView =
                    new RemoteViews(getPackageName(), R.layout.scanningprogress_notification);
            notification.contentView = remoteView;
        }


        // This is the same id cancelNotification uses, so a later cancel removes exactly this
        // notification.
        nm.notify(NOTIFICATION_SCAN_IN_PROGRESS.hashCode(), notification);
    }

    /**
     * Removes track.
     *
     * @param track the track.
     */
    public void removeTrack(final TrackWrapper track) {

        // Inverse of tapping an available track: the track leaves the chosen list and goes back to
        // the available one.
        this.selectedAdapter.remove(track);
        this.availableAdapter.add(track);
    }

    /**
     * Cancels the notification.
     */
    public void cancelNotification() {

        final NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel(NOTIFICATION_SCAN_IN_PROGRESS.hashCode());
    }

    /**
     * Callback for media scan completed.
     */
    public void onMediaScanCompleted() {

        cancelNotification();

        // runOnUiThread runs the reload directly when already on the UI thread and posts it
        // otherwise, so the adapter is only changed on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                reloadAvailableList();
            }
        });


    }

    /**
     * Matching is a case-insensitive substring test on each track's string form. It scans all
     * loaded tracks, not just the current list, and then leaves out the selected tracks.
     */
    private void filter(final String text) {

        // Null or empty text restores every loaded track.
        if (text == null || text.length() == 0) {

            reloadAvailableList();
        } else {

            PlaylistActivity.this.availableAdapter.clear();

            for (final TrackWrapper track : alltrack.values()) {

                // For example, the text "bea" matches a track whose string form contains "BEA" in
                // any mix of cases.
                if (track.toString().toUpperCase().contains(text.toUpperCase())) {

                    PlaylistActivity.this.availableAdapter.add(track);
                }

            }
        }

        // Chosen tracks are removed afterwards in both branches, so no track shows in both lists.
        for (final TrackWrapper track : this.selectedAdapter.getTracks()) {

            this.availableAdapter.remove(track);
        }
    }

    private void reloadAvailableList() {

        // Clears the list and refills it from alltrack in stored order; chosen tracks are not
        // removed here, so callers must do that.
        this.availableAdapter.clear();
        this.availableAdapter.addAll(alltrack.values());

    }

    /**
     * Reloads the selected list.
     *
     * @param playlist the playlist.
     */
    public void reloadSelectedList(final PlayListWrapper playlist) {

        // The available list is reset to all tracks first, so each member can be removed from it
        // as it moves to the chosen list.
        reloadAvailableList();
        this.selectedAdapter.clear();

        for (final TrackWrapper track : this.util.getPlaylistMembers(playlist)) {

            this.availableAdapter.remove(track);
            this.selectedAdapter.add(track);
        }

    }

    private void getTracks() {

        getTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    private void getTracks(final Uri target) {

        // The column order sets the indexes read below: 0 id, 1 title, 2 artist, 3 file path, 4
        // album; TRACK is only used for sorting.
        final String[] projection =
                { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TRACK };

        Cursor cursor = null;

        try {

            // Only rows flagged as music are returned, ordered by artist, then album, then track
            // number.
            cursor =
                    getBaseContext().getContentResolver().query(target, projection,
                        MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                        MediaStore.Audio.Media.ARTIST + " ASC," + MediaStore.Audio.Media.ALBUM + ", "
                                + MediaStore.Audio.Media.TRACK);

            if (cursor != null) {

                // With no rows the loop does not run, because isAfterLast is true for an empty
                // cursor.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    System.out.println("id: " + cursor.getLong(0) + " " + cursor.getString(1));

                    // The constructor takes id, artist, title, data and album in that order, so
                    // columns 2 and 1 are passed in swapped order relative to the projection.
                    final TrackWrapper track =
                            new TrackWrapper(cursor.getLong(0), cursor.getString(2), cursor.getString(1),
                                    cursor.getString(3), cursor.getString(4));
                    // A repeated id replaces the stored track but keeps its first position in the
                    // map.
                    alltrack.put(track.getId(), track);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            // Read errors are ignored; the tracks loaded so far are kept.
        } finally {

            // The cursor is closed on every path, including after an error.
            if (cursor != null) {

                cursor.close();
            }
        }


    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

}
