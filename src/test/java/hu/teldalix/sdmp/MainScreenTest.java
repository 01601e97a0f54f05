/*
 * Drives the main screen under Robolectric against Host's media store and checks the playlist and
 * station spinner, the track spinner, the player controls, files opened by intent, the
 * notification and the exit dialog, including the place restored after a recreation or a new
 * start. Each test gets a fresh device from setUp, with three audio rows and the playlists built
 * on them. The pick and click helpers idle the main looper after each action, so the screen's
 * posted work has run before anything is asserted. The notification helpers feed the last intent
 * the app sent to one NotificationService that the test builds itself, and then read the view it
 * shows in the foreground.
 */
package hu.teldalix.sdmp;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import hu.teldalix.sdmp.db.DbHelper;
import hu.teldalix.sdmp.player.PlaylistControler;
import hu.teldalix.sdmp.util.NotificationWrapper;
import hu.teldalix.sdmp.util.PlayerState;
import hu.teldalix.sdmp.util.Settings;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: playlists, playback, radio, opened files, notification, exit and restore. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Robolectric's application, used both for the settings and for reading which services and
     * activities the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in each setUp; the tests reach its db field directly when they need rows the add
     * methods cannot make.
     */
    private Host.MediaStoreProvider store;
    /**
     * Built on the first notification() call and then reused, so every start command reaches the
     * same service, whose last notification parcelSize measures.
     */
    private NotificationService service;

    @Before
    public void setUp() throws Exception {
        // This must run before the rows are added, because it resets the state and registers the
        // provider that addAudio writes into.
        store = Host.setUp();
        // Inserted in this order, SQLite gives these rows the ids 1, 2 and 3.
        long a = store.addAudio("Queen", "Bohemian", "/music/a.mp3");
        long b = store.addAudio("Abba", "Waterloo", "/music/b.mp3");
        long c = store.addAudio("Muse", "Uprising", "/music/c.mp3");
        // As on a device, playlist ids are large; this one has no name, so it is not listed.
        store.db.execSQL("INSERT INTO playlists (_id) VALUES (?)", new Object[]{100});
        // After the explicit row 100, Rock gets id 101 and Jazz gets 102; Rock's members are in
        // play order a, b, c.
        store.addPlaylist("Rock", a, b, c);
        store.addPlaylist("Jazz", b);
    }

    @Test
    public void spinnerListsPlaylistsAndStationsAndChoosingOneListsItsTracks() throws Exception {
        // Radio is switched on before the start, so the spinner lists the stations after the
        // playlists.
        Settings.getInstance(app).setRadioActive(true);
        MainActivity main = Host.start().get();
        // The "No playlist" row comes first, then the named playlists in id order, then the
        // stations; the unnamed row 100 is absent.
        assertEquals("[No playlist, Rock, Jazz, KNAC.COM, 1fmtop40, SmoothJazz.com]", rows(main.spinner));
        // The first read stored the stations; later reads take them from the table, by title descending.
        ContentValues v = new ContentValues();
        v.put("title", "Mine");
        // This is the app's own database, not the media store; an update count of 1 proves that
        // the first listing stored the station rows.
        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        assertEquals(1, db.update("station", v, "title = ? AND lang = ?", new String[]{"KNAC.COM", "ENG"}));
        db.close();
        main.spinner.refresh();
        Host.idle();
        // The order is by title descending, comparing characters: 'S' (83) before 'M' (77) before
        // '1' (49).
        assertEquals("[No playlist, Rock, Jazz, SmoothJazz.com, Mine, 1fmtop40]", rows(main.spinner));
        // Position 1 is Rock.
        pick(main.spinner, 1);
        assertEquals("[Queen - Bohemian, Abba - Waterloo, Muse - Uprising]", rows(main.trackSpinner));
        pick(main.spinner, 0);
        // Choosing "No playlist" at position 0 empties the track spinner.
        assertEquals("[]", rows(main.trackSpinner));
    }

    @Test
    public void tracksPlayAndTheButtonsAndSideArtsMoveAlongTheList() throws Exception {
        MainActivity main = Host.start().get();
        // Choosing a playlist loads its first track without starting it.
        pick(main.spinner, 1);
        PlaylistControler player = main.getPlayer();
        assertEquals("/music/a.mp3", player.getState().getDataSource());
        assertFalse(player.isPlaying());
        // Choosing a track, unlike choosing a playlist, starts playback.
        pick(main.trackSpinner, 1);
        assertEquals("/music/b.mp3", player.getState().getDataSource());
        assertTrue(player.isPlaying());
        ImageView play = (ImageView) main.findViewById(R.id.control_play);
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Next goes from b to c and then wraps from c to a, while previous on the first track
        // stays on a.
        assertEquals("/music/c.mp3", click(main, R.id.control_next));
        assertEquals("/music/a.mp3", click(main, R.id.control_next));
        assertEquals("/music/a.mp3", click(main, R.id.control_prev));
        // The side views act as next and previous buttons and keep the track spinner in step.
        assertEquals("/music/b.mp3", click(main, R.id.nextVisualizerView));
        assertEquals("/music/a.mp3", click(main, R.id.prevVisualizerView));
        assertEquals("Queen - Bohemian", main.trackSpinner.getSelectedItem().toString());
        // The controller is private, so it is read by reflection; it is hidden first so that
        // isShowing can only come from the click on the centre view.
        Field f = PlaylistControler.class.getDeclaredField("mediaController");
        f.setAccessible(true);
        MediaController controller = (MediaController) f.get(player);
        controller.hide();
        main.findViewById(R.id.visualizerView).performClick();
        assertTrue(controller.isShowing());
    }

    @Test
    public void aStationGivesItsStreamToThePlayer() throws Exception {
        Settings.getInstance(app).setRadioActive(true);
        MainActivity main = Host.start().get();
        // Position 3 is the first station, since it follows the "No playlist" row, Rock and Jazz.
        pick(main.spinner, 3);
        assertEquals("[KNAC.COM - stream]", rows(main.trackSpinner));
        assertEquals("http://s5.voscast.com:7346/", main.getPlayer().getState().getDataSource());
        main.findViewById(R.id.control_play).performClick();
        assertTrue(main.getPlayer().isPlaying());
    }

    @Test
    public void anOpenedAudioFilePlaysTitledFromItsMetadata() throws Exception {
        Uri file = Uri.parse("file:///sdcard/Download/song.mp3");
        // Only a title is registered for the file's data source, so the track gets the default
        // artist and album texts.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, file), MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        MainActivity main = Host.start(new Intent(Intent.ACTION_VIEW, file)).get();
        assertTrue(main.getPlayer().isPlaying());
        assertEquals(file.toString(), main.getPlayer().getState().getDataSource());
        TrackWrapper track = NotificationWrapper.getInstance().getTrack();
        assertEquals("Unknown Artist - Song", track.toString());
        assertEquals("Unknown album", track.getAlbum());
    }

    /** A file opened while the screen runs plays; a recreation goes on with it where it was; a refresh leaves the choice. */
    @Test
    public void aFileOpenedLaterPlaysAndGoesOnAfterRecreationOnce() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        Uri file = Uri.parse("file:///sdcard/Download/other.mp3");
        // The file arrives at the screen that is already running, as a new ACTION_VIEW intent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, file));
        Host.idle();
        assertTrue(controller.get().getPlayer().isPlaying());
        assertEquals(file.toString(), controller.get().getPlayer().getState().getDataSource());
        // Advancing the looper clock by 42 s moves the shadow player's position; Host gives each
        // source a length of 180000 ms, so the position cannot run past the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        controller.recreate();
        Host.idle();
        PlayerState state = controller.get().getPlayer().getState();
        assertEquals(file.toString(), state.getDataSource());
        // The third argument lets the position be up to 500 ms away from 42000.
        assertEquals(42000, state.getPosition(), 500);
        assertTrue(state.isPlaying());
        // After the recreation, choosing Rock and refreshing must switch to its first track; the
        // refresh does not bring the opened file back.
        pick(controller.get().spinner, 1);
        controller.get().spinner.refresh();
        Host.idle();
        assertEquals("/music/a.mp3", controller.get().getPlayer().getState().getDataSource());
    }

    @Test
    public void theNotificationShowsTheTrackAndItsButtonTogglesPlayback() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity main = controller.get();
        pick(main.spinner, 1);
        // Track 1 of Rock is Abba's Waterloo, which the notification must then show.
        pick(main.trackSpinner, 1);
        View view = notification();
        assertEquals("Waterloo", ((TextView) view.findViewById(R.id.textSongName)).getText().toString());
        assertEquals("Abba", ((TextView) view.findViewById(R.id.textAlbumName)).getText().toString());
        assertEquals(android.R.drawable.ic_media_pause, icon(view));
        view.findViewById(R.id.btnPause).performClick();
        // The button's pending intent starts the activity; the test hands that intent to the
        // screen itself, as the system would.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals("hu.teldalix.sdmp.NOTIFICATION_PLAY", tap.getAction());
        controller.newIntent(tap);
        assertFalse(main.getPlayer().isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon(notification()));
        // Updates replace the notification's content; they do not pile up in it.
        int size = parcelSize();
        for (int i = 0; i < 5; i++) {
            controller.newIntent(tap);
            notification();
        }
        assertEquals(size, parcelSize());
        // exit(false) is followed by destroy, and the last intent the service received must be the
        // stop action.
        main.exit(false);
        controller.pause().stop().destroy();
        assertEquals("hu.teldalix.sdmp.NOTIFICATION_SERVICE_STOP", lastService().getAction());
    }

    @Test
    public void exitStoresThePlaceThatTheNextStartAndARecreationRestore() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        pick(controller.get().spinner, 1);
        // Track 2 of Rock is Muse's Uprising, which assertPlace checks for.
        pick(controller.get().trackSpinner, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        controller.recreate();
        Host.idle();
        // The recreation keeps the place and keeps playback going.
        assertPlace(controller.get(), true);
        MainActivity main = controller.get();
        // Back asks for confirmation first, and yes() accepts it.
        main.onBackPressed();
        yes();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // A new start after the exit restores the same place but does not play.
        assertPlace(Host.start().get(), false);
    }

    /** Rock's third track at about 42 s. */
    private static void assertPlace(MainActivity main, boolean playing) {
        assertEquals("Rock", main.spinner.getSelectedItem().toString());
        assertEquals("Muse - Uprising", main.trackSpinner.getSelectedItem().toString());
        PlayerState state = main.getPlayer().getState();
        assertEquals("/music/c.mp3", state.getDataSource());
        assertEquals(42000, state.getPosition(), 500);
        assertEquals(playing, state.isPlaying());
    }

    /**
     * The first idle lets the dialog appear; the second lets the work behind its button run.
     */
    private static void yes() {
        Host.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** Runs the notification service with what the app sent it last, and gives its view. */
    private View notification() {
        Intent last = lastService();
        // Checking the action stops a stop intent from being fed to the service as a start.
        assertEquals("hu.teldalix.sdmp.NOTIFICATION_SERVICE_START", last.getAction());
        if (service == null) {
            service = Robolectric.buildService(NotificationService.class, last).create().get();
        }
        // The start id is always 1, since each call reruns the latest start command.
        service.onStartCommand(last, 0, 1);
        // Applying the RemoteViews inflates a real view, so its texts and drawables can be read.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
    }

    private int parcelSize() {
        // The Parcel comes from the pool and is recycled once its size has been read.
        Parcel parcel = Parcel.obtain();
        shadowOf(service).getLastForegroundNotification().contentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    private Intent lastService() {
        List<Intent> sent = shadowOf(app).getAllStartedServices();
        // This is the most recent start; it throws if the app has not started any service yet.
        return sent.get(sent.size() - 1);
    }

    private static int icon(View notification) {
        // getCreatedFromResId tells which drawable resource the button now shows, play or pause.
        return shadowOf(((ImageView) notification.findViewById(R.id.btnPause)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks a view and gives what the player then holds. */
    private static String click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // The looper is idled before the read, so the player has switched tracks by then.
        Host.idle();
        return main.getPlayer().getState().getDataSource();
    }

    private static void pick(Spinner spinner, int position) {
        // The selection listener runs only once the looper is idled.
        spinner.setSelection(position);
        Host.idle();
    }

    private static String rows(Spinner spinner) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // String.valueOf turns a null item into "null" instead of throwing.
            rows.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return rows.toString();
    }
}
