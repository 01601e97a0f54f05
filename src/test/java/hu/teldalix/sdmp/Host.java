package hu.teldalix.sdmp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: what a device gives the app (permissions but the signature one, a
 * speech activity, a media store, a media player and a speech engine), and the first start.
 */
public class Host {

    /** Starts the device afresh: app and library singletons dropped, permissions, speech activity, media store. */
    public static MediaStoreProvider setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{hu.teldalix.sdmp.util.Settings.class, hu.teldalix.sdmp.util.Environment.class,
                hu.teldalix.sdmp.util.NotificationWrapper.class, hu.teldalix.sdmp.playlist.SpotifyDataHolder.class,
                hu.teldalix.sdmp.tts.Speech.class}) {
            Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        hu.teldalix.voice.CMURecognizer._16KHZ_SUPPORTED = null;
        // The support library's LocalBroadcastManager keeps the first test's application.
        Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, "com.android.vending.BILLING");
        ResolveInfo speech = new ResolveInfo();
        speech.activityInfo = new ActivityInfo();
        speech.activityInfo.packageName = "host.speech";
        speech.activityInfo.name = "host.speech.Recognize";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), speech);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Launches the main screen as the launcher does; the permissions it asks for are granted. */
    public static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Clicks the permission dialog's button and hands the screen the system's answer. */
    public static void answerPermissions(ActivityController<MainActivity> controller) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = RuntimeEnvironment.getApplication().checkSelfPermission(asked[i]);
        }
        controller.get().onRequestPermissionsResult(shadowOf(controller.get()).getLastRequestedPermission().requestCode, asked, results);
        idle();
    }

    public static ActivityController<MainActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the speech engine finish its start, and gives what it spoke last. */
    public static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null) {
            return null;
        }
        if (shadowOf(tts).getLastSpokenText() == null) {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return shadowOf(tts).getLastSpokenText();
    }

    /** Picks a menu item on a screen as the user does, and starts the screen it asks for. */
    public static <T extends android.app.Activity> T open(android.app.Activity from, int item, Class<T> screen) {
        shadowOf(from).clickMenuItem(item);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The text of the snackbar shown on a screen, or null. */
    public static String snackbar(android.app.Activity activity) {
        android.widget.TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The device's media store: audio files, playlists and their members, in SQLite, answering
     * the content URIs that the app uses.
     */
    public static class MediaStoreProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, album_id INTEGER, _data TEXT, track INTEGER, is_music INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_modified INTEGER)");
            db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
            return true;
        }

        /** Adds an audio file; gives its id. */
        public long addAudio(String artist, String title, String path) {
            ContentValues v = new ContentValues();
            v.put("artist", artist);
            v.put("title", title);
            v.put("album", title + " album");
            v.put("_data", path);
            return db.insert("audio", null, v);
        }

        /** Adds a playlist of the given audio ids; gives its id. */
        public long addPlaylist(String name, long... audioIds) {
            ContentValues v = new ContentValues();
            v.put("name", name);
            long id = db.insert("playlists", null, v);
            for (int i = 0; i < audioIds.length; i++) {
                insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member(audioIds[i], i));
            }
            return id;
        }

        static ContentValues member(long audioId, int order) {
            ContentValues v = new ContentValues();
            v.put("audio_id", audioId);
            v.put("play_order", order);
            return v;
        }

        /** The audio ids of a playlist in play order. */
        public String members(long playlist) {
            Cursor c = db.rawQuery("SELECT group_concat(audio_id) FROM (SELECT audio_id FROM members WHERE playlist_id = ? ORDER BY play_order)", new String[]{"" + playlist});
            c.moveToFirst();
            String result = c.getString(0);
            c.close();
            return result;
        }

        /** The table and, for a playlist's members, its id, from a URI's path. */
        private String table(Uri uri) {
            List<String> path = uri.getPathSegments();
            if (path.contains("media")) {
                return "audio";
            }
            if (path.size() > 3) {
                return "(SELECT members._id AS _id, playlist_id, audio_id, play_order, title, artist, album, album_id, _data FROM members JOIN audio ON audio._id = audio_id WHERE playlist_id = " + Long.parseLong(path.get(3)) + ")";
            }
            return "playlists";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<String> path = uri.getPathSegments();
            if (path.size() > 3) {
                values.put("playlist_id", Long.parseLong(path.get(3)));
                return Uri.withAppendedPath(uri, "" + db.insert("members", null, values));
            }
            return Uri.withAppendedPath(uri, "" + db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<String> path = uri.getPathSegments();
            if (path.size() > 3) {
                return db.delete("members", "playlist_id = ?", new String[]{path.get(3)});
            }
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The device's contacts: phone numbers and mail addresses by display name. */
    public static class ContactsProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (kind TEXT, display_name TEXT, data1 TEXT)");
            return true;
        }

        /** Adds a phone number ("phones") or a mail address ("emails") of a contact. */
        public void add(String kind, String name, String value) {
            db.execSQL("INSERT INTO data VALUES (?, ?, ?)", new Object[]{kind, name, value});
        }

        /** Rows of a kind by the selection's name, or a picked row by its id (.../emails/5). */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (selection == null) {
                return db.query("data", projection, "rowid = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            }
            return db.query("data", projection, selection + " AND kind = ?", new String[]{args[0], uri.getLastPathSegment()}, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
