/*
 * Gathers playlists from several sources into one map keyed by id, and edits MediaStore playlists
 * for an activity. collectPlayLists runs the gathering on an AsyncTask and hands the map to a
 * PlaylistCallback on the main thread. Local playlists come from a content provider, Spotify
 * playlists from the Web API, and radio stations from a SQLite table seeded from StationEnum.
 * Spotify track lists are cached in SpotifyDataHolder while playlists are collected, and
 * getPlaylistMembers reads a REMOTE playlist's tracks from that cache rather than from the
 * network. savePlaylist, renamePlaylist and deletePlaylist write MediaStore playlists and their
 * member rows through the activity's ContentResolver.
 */
package hu.teldalix.sdmp.playlist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import hu.teldalix.sdmp.BaseActivity;
import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.cloud.spotify.SpotifyProduct;
import hu.teldalix.sdmp.db.DbHelper;
import hu.teldalix.sdmp.db.entity.StationContract.StationEntry;
import hu.teldalix.sdmp.player.LocalePlaylistControler;
import hu.teldalix.sdmp.player.PlaylistType;
import hu.teldalix.sdmp.util.PlayListWrapper;
import hu.teldalix.sdmp.util.Settings;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.UserPrivate;

public class PlaylistUtil {

    /**
     * Zero marks a playlist with no stored row: savePlaylist treats any id of zero or below as
     * new, and deletePlaylist ignores such ids.
     */
    public static final Long EMPTY_PLAYLIST_ID = new Long(0);

    /**
     * Activity supplying the ContentResolver, strings, Settings and the app language; the Spotify
     * path also casts it to MainActivity for the snackbar anchor.
     */
    private BaseActivity context;

    public PlaylistUtil(BaseActivity context) {
        this.context = context;
    }

    /**
     * Collection runs in doInBackground off the main thread, and onPostExecute calls the callback
     * on the main thread with the finished map. Each call starts a new task.
     */
    public void collectPlayLists(final List<PlaylistType> list, final PlaylistCallback callback) {
        new AsyncTask<String, Void, Map<Long, PlayListWrapper>>() {

            @Override
            protected Map<Long, PlayListWrapper> doInBackground(String... strings) {
                return collectPlayLists(list);
            }

            @Override
            protected void onPostExecute(Map<Long, PlayListWrapper> map) {
                callback.onPlaylistCollected(map);
            }

        }.execute();
    }


    /**
     * Sources are added in a fixed order (local, Spotify, then radio), and the LinkedHashMap keeps
     * that order. Keys are not separated per source, so if a local playlist and a radio station
     * both have id 5, putAll replaces the local entry with the station while keeping the first
     * entry's position. A type that is not requested, or a disabled setting, leaves that source
     * out.
     */
    private Map<Long, PlayListWrapper> collectPlayLists(List<PlaylistType> list) {
        Map<Long, PlayListWrapper> map = new LinkedHashMap<Long, PlayListWrapper>();
        if (list.contains(PlaylistType.LOCAL)) {
            map.putAll(collectLocalePlayLists());
        }
        if (list.contains(PlaylistType.REMOTE)) {
            if (Settings.getInstance(context).isPlayMusicActive()) {
                map.putAll(collectRemotePlayLists());
            }
            if (SpotifyDataHolder.getInstance().isEnabled()) {
                // Any failure in the Spotify path, including a network error or a context that is
                // not a MainActivity, is printed and skipped, so the other sources are still
                // returned.
                try {
                    map.putAll(collectSpotifyPlayLists());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (list.contains(PlaylistType.RADIO)) {
            if (Settings.getInstance(context).isRadioActive()) {
                map.putAll(collectRadioPlayLists());
            }
        }
        return map;
    }

    private Map<Long, PlayListWrapper> collectRadioPlayLists() {
        Map<Long, PlayListWrapper> map = new LinkedHashMap<Long, PlayListWrapper>();
        // A writable database is opened because the table may be seeded with inserts below.
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                StationEntry._ID,
                StationEntry.COLUMN_NAME_TITLE,
                StationEntry.COLUMN_NAME_URL,
                StationEntry.COLUMN_NAME_LANG
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                StationEntry.COLUMN_NAME_TITLE + " DESC";

        // Only stations stored under the current app language's enum name, such as HUN, are
        // returned, sorted by title in descending order.
        String selection =  StationEntry.COLUMN_NAME_LANG + " = ?";
        Cursor cursor = db.query(
                StationEntry.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                selection,                                // Match on the language
                new String[]{context.getVcmpApplication().getLanguage().name()},                            // The values for the WHERE clause
                null,                                     // No grouping
                null,                                     // No filtering
                sortOrder                                 // The sort order
        );

        while (cursor.moveToNext()) {
            Long id = cursor.getLong(cursor.getColumnIndexOrThrow(StationEntry._ID));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(StationEntry.COLUMN_NAME_TITLE));
            String url = cursor.getString(cursor.getColumnIndexOrThrow(StationEntry.COLUMN_NAME_URL));

            PlayListWrapper playListWrapper = new PlayListWrapper(id, title, PlaylistType.RADIO);
            playListWrapper.setStreamUrl(url);
            map.put(playListWrapper.getId(), playListWrapper);
        }

        // No stored stations yet: seed the table with the built-in ones for the current language
        if (map.isEmpty()) {
            for (StationEnum stationEnum : StationEnum.values()) {
                // Only stations whose language matches the current one are inserted; if none
                // match, the map stays empty and the next call tries seeding again.
                if (stationEnum.getLang() == context.getVcmpApplication().getLanguage()) {
                    PlayListWrapper playListWrapper = new PlayListWrapper(
                            new Long(stationEnum.ordinal()), stationEnum.getTitle(), PlaylistType.RADIO);
                    playListWrapper.setStreamUrl(stationEnum.getUrl());

                    // The _ID column is left out, so SQLite assigns it and setId below replaces
                    // the ordinal given to the wrapper. If the insert fails it returns -1, which
                    // then becomes the key.
                    ContentValues values = new ContentValues();
                    values.put(StationEntry.COLUMN_NAME_TITLE, playListWrapper.getName());
                    values.put(StationEntry.COLUMN_NAME_URL, playListWrapper.getStreamUrl());
                    values.put(StationEntry.COLUMN_NAME_LANG, context.getVcmpApplication().getLanguage().name());

                    // Insert the new row, returning the primary key value of the new row
                    long newRowId = db.insert(StationEntry.TABLE_NAME, null, values);
                    // The wrapper id is updated to the new row id, which keys it in the map as a
                    // stored station is keyed.
                    playListWrapper.setId(newRowId);
                    map.put(playListWrapper.getId(), playListWrapper);
                }
            }
        }

        // The cursor stays open through the seeding loop; both the cursor and the database are
        // closed only here, after all inserts.
        cursor.close();
        db.close();
        return map;
    }

    /**
     * Returns an empty map when no token is stored. The first call with no cached user id fetches
     * the current user and caches its id and product; any product string other than premium is
     * cached as free.
     */
    private Map<Long, PlayListWrapper> collectSpotifyPlayLists() throws Exception {
        Map<Long, PlayListWrapper> map = new LinkedHashMap<Long, PlayListWrapper>();
        if (SpotifyDataHolder.getInstance().getToken() == null) {
            return map;
        }
        SpotifyApi api = new SpotifyApi();

        api.setAccessToken(SpotifyDataHolder.getInstance().getToken());

        SpotifyService spotify = api.getService();

        if (SpotifyDataHolder.getInstance().getUserId() == null) {
            UserPrivate userPrivate = spotify.getMe();
            SpotifyDataHolder.getInstance().setUserId(userPrivate.id);
            SpotifyDataHolder.getInstance().setProduct(SpotifyProduct.premium.name().equals(userPrivate.product) ? SpotifyProduct.premium : SpotifyProduct.free);

        }

        // Non-premium accounts get an indefinite snackbar whose OK button dismisses it, and no
        // Spotify playlists are returned.
        if (SpotifyDataHolder.getInstance().getProduct() != SpotifyProduct.premium) {
            final Snackbar sb = Snackbar.make(((MainActivity)context).getSnackbarAnchor(), context.getString(R.string.message_spotify_not_premium), Snackbar.LENGTH_INDEFINITE);
            sb.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sb.dismiss();
                }
            });
            sb.show();
            return map;
        }

        kaaes.spotify.webapi.android.models.Pager<PlaylistSimple> playlistSimplePager = spotify.getPlaylists(SpotifyDataHolder.getInstance().getUserId());

        Log.d("TEST", "Got the playlists");

        // Playlist ids are the absolute value of the Spotify id's hashCode widened to long, so a
        // hash of -42 becomes key 42. A hash and its negation share a key, and a later put with
        // the same key replaces the earlier entry.
        for (PlaylistSimple playlistSimple : playlistSimplePager.items) {
            Long id = new Long(playlistSimple.id.hashCode());
            if (id < 0l) {
                id = id * -1;
            }
            PlayListWrapper listWrapper = new PlayListWrapper(id, playlistSimple.name, PlaylistType.REMOTE);
            // The Spotify playlist id is kept as the stream URL.
            listWrapper.setStreamUrl(playlistSimple.id);
            // The playlist enters the map only after its tracks are fetched, so a failure here
            // drops just that playlist and the loop goes on.
            try {
                kaaes.spotify.webapi.android.models.Pager<PlaylistTrack> playlistTrackPager = spotify.getPlaylistTracks(SpotifyDataHolder.getInstance().getUserId(), playlistSimple.id);
                map.put(listWrapper.getId(), listWrapper);

                List<TrackWrapper> list = new ArrayList<TrackWrapper>();
                for (PlaylistTrack playlistTrack : playlistTrackPager.items) {
                    Track track = playlistTrack.track;

                    // The first artist and the first album image are used; a missing album or
                    // artist list falls back to a fixed label, and missing images leave the album
                    // art null.
                    String url = track.uri;
                    String album = track.album != null ? track.album.name : "Unknown album";
                    String artist = track.artists != null && !track.artists.isEmpty() ? track.artists.get(0).name : "Unknown artist";
                    String image = track.album != null && track.album.images != null && !track.album.images.isEmpty() ? track.album.images.get(0).url : null;
                    // Track ids are the raw hashCode of the Spotify track id and may be negative.
                    TrackWrapper trackWrapper = new TrackWrapper(new Long(track.id.hashCode()), artist, track.name, url, album);
                    trackWrapper.setSpotifyAlbumArt(image);
                    list.add(trackWrapper);
                }
                // Tracks are cached under the same key as the map entry, so getPlaylistMembers
                // finds them for a REMOTE playlist.
                SpotifyDataHolder.getInstance().setTracks(listWrapper.getId(), list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private Map<Long, PlayListWrapper> collectRemotePlayLists() {
        Map<Long, PlayListWrapper> map = new LinkedHashMap<Long, PlayListWrapper>();

        return map;

    }

    private Map<Long, PlayListWrapper> collectLocalePlayLists() {
        Map<Long, PlayListWrapper> map = new LinkedHashMap<Long, PlayListWrapper>();

        // Column 0 is read as the playlist id and column 1 as its name, by position in
        // PLAYLIST_PROJECTION. A null cursor yields an empty map.
        Cursor cursor = context.getApplicationContext().getContentResolver().query(LocalePlaylistControler.URI, LocalePlaylistControler.PLAYLIST_PROJECTION, null, null, null);
        if (cursor == null) {
            return map;
        }
        System.gc();
        int numRows = cursor.getCount();
        for (int i = 0; i < numRows; ++i) {
            cursor.moveToPosition(i);
            String playlistName = cursor.getString(1);
            // Playlists with a null or empty name are skipped.
            if (playlistName == null || playlistName.length() <= 0) {
                continue;
            }
            map.put(cursor.getLong(0), new PlayListWrapper(cursor.getLong(0), playlistName, PlaylistType.LOCAL));
        }
        if (cursor != null) {
            cursor.close();
        }

        return map;

    }


    /**
     * Matches the row by _ID only, and writes the wrapper's name with the current time in
     * milliseconds as its modification date.
     */
    public void renamePlaylist(PlayListWrapper playlist) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, playlist.getName() );
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Playlists._ID + "=" + playlist.getId(), null);
    }

    /**
     * Within this class it is reached only from getPlaylistMembers after RADIO and REMOTE are
     * handled, so the MediaStore members URI is the branch taken there.
     */
    private static Uri getPlayListEntriesURL(PlayListWrapper wrapper) {
        Uri playListUrl = null;
        if(wrapper.getType() == PlaylistType.REMOTE) {
            playListUrl = Uri.parse("content://com.google.android.music.MusicContent/playlists/" + wrapper.getId() + "/members");
        } else {
            playListUrl = MediaStore.Audio.Playlists.Members.getContentUri("external", wrapper.getId());
        }
        return playListUrl;
    }

    public void deletePlaylist(PlayListWrapper playlist) {
        // Null wrappers and ids of zero or below are ignored, so EMPTY_PLAYLIST_ID never reaches
        // the resolver.
        if(playlist == null || playlist.getId() == null || playlist.getId() <= 0) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        // remove the members before the playlist itself
        emptyPlaylist(playlist);
        String where = MediaStore.Audio.Playlists._ID + "=" + playlist.getId();
        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, null);
    }

    private void emptyPlaylist(PlayListWrapper playlist) {
        if(playlist == null || playlist.getId() == null || playlist.getId() <= 0) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();

        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId());
        // A null selection deletes every member row of the playlist; observers of the members URI
        // are then notified.
        resolver.delete(membersUri, null, null);
        resolver.notifyChange(membersUri, null);
    }

    /**
     * A wrapper with no positive id creates a new playlist. Otherwise the playlist is renamed,
     * cleared and refilled. Any bulk insert failure is rethrown as a RuntimeException carrying the
     * non-unique-name message, with the original exception as its cause.
     */
    public void savePlaylist(PlayListWrapper playListWrapper, List<TrackWrapper> list) throws Exception {
        boolean isNew = playListWrapper == null || playListWrapper.getId() == null || playListWrapper.getId() <= 0;
        ContentResolver contentResolver = context.getContentResolver();

        Uri target = null;
        // For a new playlist the insert returns the new row's URI, which becomes the bulk insert
        // target.
        if(isNew) {
            Uri base = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, playListWrapper.getName() );
            values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
            target = contentResolver.insert(base, values);
        } else {
            // An existing playlist is renamed first, then its members are deleted, so the list
            // below replaces them rather than being added to them.
            renamePlaylist(playListWrapper);

            target = Uri.parse(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI.toString() + "/" + playListWrapper.getId());
            emptyPlaylist(playListWrapper);
        }

        // PLAY_ORDER follows list position from 0, so three tracks get orders 0, 1 and 2; AUDIO_ID
        // is the track wrapper's id. An empty list builds an empty array.
        ContentValues[] values = new ContentValues[list.size()];
        for(int i = 0; i < values.length; i++) {
            TrackWrapper track = list.get(i);
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, track.getId());
        }
        try {
            contentResolver.bulkInsert(target, values);
            contentResolver.notifyChange(Uri.parse("content://media"), null);
        } catch (Exception e) {
            String msg = context.getString(R.string.messages_non_unique_playlist_name, playListWrapper.getName());
            throw new RuntimeException(msg, e);
        }
    }

    /**
     * Builds the track list by type: a single track for RADIO, the Spotify cache for REMOTE, and a
     * member query for every other type. A null playlist gives an empty list.
     */
    public List<TrackWrapper> getPlaylistMembers(PlayListWrapper playList) {
        List<TrackWrapper> list = new ArrayList<TrackWrapper>();

        if(playList == null) {
            return list;
        }

        if(playList.getType() == PlaylistType.RADIO) {
            // The single radio track has id 1 and carries the station's stream URL as its path,
            // with the station name in the artist slot.
            TrackWrapper wrapper = new TrackWrapper(new Long(1), playList.getName(), "stream", playList.getStreamUrl(), "album");
            list.add(wrapper);
        } else
        if(playList.getType() == PlaylistType.REMOTE) {
            // Tracks come only from the SpotifyDataHolder cache filled during collection; nothing
            // is fetched here.
            return SpotifyDataHolder.getInstance().getTracks(playList.getId());
        } else {
            int dataColumnIndex = -1;
            String columnName = MediaStore.Audio.AudioColumns.DATA;
            String[] cursorCols = LocalePlaylistControler.MEMBERS_PROJECTION;


            ContentResolver contentResolver = context.getContentResolver();
            Uri base = getPlayListEntriesURL(playList);
            Cursor cursor = contentResolver.query(base, cursorCols, null, null,
                    MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER + " ASC ");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The DATA column index is looked up once, on the first row; if the projection
                    // lacks that column, filePath stays null for every track.
                    if (dataColumnIndex < 0) {
                        dataColumnIndex = cursor.getColumnIndex(columnName);
                    }
                    String filePath = null;
                    if (dataColumnIndex >= 0) {
                        filePath = cursor.getString(dataColumnIndex);
                    }
                    String title = cursor.getString(cursor.getColumnIndex(
                            MediaStore.Audio.AudioColumns.TITLE));
                    // Audio id, artist and album are read by position in MEMBERS_PROJECTION, so
                    // that projection's column order must not change.
                    Long audioId = cursor.getLong(4);

                    String artist = cursor.getString(3);
                    String album = cursor.getString(6);
                    // A null album becomes the label "album".
                    if (album == null) {
                        album = "album";
                    }

                    TrackWrapper wrapper = new TrackWrapper(audioId, artist, title, filePath, album);

                    list.add(wrapper);
                }
                cursor.close();
            }
        }

        return list;
    }
}
