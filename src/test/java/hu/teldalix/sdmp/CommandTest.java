/*
 * Robolectric tests that drive MainActivity by voice. Each test starts the app with the extra SKU
 * owned, a media store holding two playlists and an empty contacts provider, then says words
 * through VoiceTest.say. The checks cover the player, the music stream volume, the spoken replies,
 * started intents, queued scheduled tasks, the camera and the stored settings. processed reads a
 * counter from the saved instance state, so a test can show that an unknown or unusable word was
 * not counted. IabHelper.owned is static, so it is set before the activity starts and cleared in
 * tearDown, so that it does not carry into other tests.
 */
package hu.teldalix.sdmp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import hu.teldalix.sdmp.billing.IabHelper;
import hu.teldalix.sdmp.billing.Purchase;
import hu.teldalix.sdmp.player.PlaylistControler;
import hu.teldalix.sdmp.util.Settings;
import sun.misc.Unsafe;

import static hu.teldalix.sdmp.VoiceTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-16: the voice commands, said after the wake phrase with the features unlocked. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    /**
     * Kept so that tearDown can destroy the activity and processed can save its state.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;
    /**
     * Row id of the "Pop" playlist; the exit test expects it stored as the last playlist.
     */
    long pop;
    /**
     * Registered under ContactsContract.AUTHORITY; the tests add phone and email rows to it before
     * saying call or danger.
     */
    Host.ContactsProvider contacts;

    @Before
    public void setUp() throws Exception {
        // Set before Host.start, so the purchase is already there when the activity looks for it.
        IabHelper.owned = new Purchase("hu.teldalix.sdmp.extra");
        Host.MediaStoreProvider store = Host.setUp();
        long a = store.addAudio("Queen", "Bohemian", "/music/a.mp3");
        long b = store.addAudio("Abba", "Waterloo", "/music/b.mp3");
        // Rock holds Bohemian then Waterloo.
        store.addPlaylist("Rock", a, b);
        // Pop holds Africa then Waterloo, so in Pop track 0 is Africa and track 1 is Waterloo,
        // which is why saying "waterloo" later lands on index 1.
        pop = store.addPlaylist("Pop", store.addAudio("Toto", "Africa", "/music/c.mp3"), b);
        contacts = Robolectric.setupContentProvider(Host.ContactsProvider.class, ContactsContract.AUTHORITY);
        controller = Host.start();
        main = controller.get();
        main.findViewById(R.id.progress).performClick();
    }

    @After
    public void tearDown() {
        IabHelper.owned = null;
        controller.destroy();
    }

    /**
     * Reads the "processed" int that the activity writes into its saved state; the same value
     * before and after a word means that word was not counted.
     */
    int processed() {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        return state.getInt("processed");
    }

    int track() {
        // Zero-based index of the playing track within the selected playlist.
        return main.getPlayer().getState().getTrackIndex();
    }

    int spokenCount() {
        // Utterances given to the last TextToSpeech instance; an unchanged count means nothing new
        // was spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size();
    }

    @Test
    public void playbackCommands() {
        say("pop");
        assertEquals("Pop", main.spinner.getSelectedItem().toString());
        PlaylistControler player = main.getPlayer();
        // Selecting Pop starts playing its first track.
        assertEquals(0, track());
        assertTrue(player.isPlaying());
        // The asserts treat play and pause as toggles: each flips isPlaying, whatever its name.
        say("play");
        assertFalse(player.isPlaying());
        say("pause");
        assertTrue(player.isPlaying());
        say("stop");
        assertFalse(player.isPlaying());
        say("next");
        assertEquals(1, track());
        say("previous");
        assertEquals(0, track());
        say("pause");
        int position = player.getCurrentPosition();
        say("forward");
        // forward and rewind move the position by 10000 ms.
        assertEquals(position + 10000, player.getCurrentPosition());
        say("rewind");
        assertEquals(position, player.getCurrentPosition());
        // The first rewind returned to position, which must be below 10000 ms here, so the second
        // one stops at 0 rather than going negative.
        say("rewind");
        assertEquals(0, player.getCurrentPosition());
        say("waterloo");
        assertEquals(1, track());
        // The newest history entry is the text before the first "\r", with its first character
        // dropped; it must be the track-found message.
        assertEquals(main.getString(R.string.message_track_found), main.history.getText().toString().split("\r")[0].substring(1));
        int count = processed();
        say("banana");
        assertEquals(1, track());
        // An unknown word keeps the track and leaves the processed count unchanged.
        assertEquals(count, processed());
    }

    @Test
    public void volumeCommands() {
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        String[] words = {"loud", "quiet", "letsgo", "relax", "mute", "quiet", "letsgo"};
        // Traced from 6: loud +2 gives 8, quiet -2 gives 6, letsgo +4 gives 10, relax -4 gives 6,
        // mute gives 0, quiet stays at 0 without going negative, and letsgo gives 4.
        int[] volumes = {8, 6, 10, 6, 0, 0, 4};
        for (int i = 0; i < words.length; i++) {
            say(words[i]);
            assertEquals(words[i], volumes[i], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // One below the maximum, loud (+2) must stop at the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        say("loud");
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** The current hour and minute as the app speaks them. */
    static String now() {
        // No zero padding: 9:05 is spoken as "9 : 5".
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY) + " : " + cal.get(Calendar.MINUTE);
    }

    @Test
    public void timeAndScheduleCommands() throws Exception {
        // The time is read before and after saying, so the check still passes if the minute
        // changes during the call.
        String before = now();
        say("time");
        String spoken = Host.spoken();
        assertTrue(spoken, spoken.equals(before) || spoken.equals(now()));
        // The same 15-minute task is expected whether the number is said as digits or as a word.
        for (String phrase : new String[]{"schedule 15", "schedule fifteen"}) {
            say(phrase);
            assertEquals(main.getString(R.string.messages_schedule, 15), Host.spoken());
            List<RunnableScheduledFuture<?>> tasks = scheduled();
            assertEquals(1, tasks.size());
            long delay = tasks.get(0).getDelay(TimeUnit.SECONDS);
            // Some time has passed since the task was queued, so its remaining delay lies above
            // 840 s and at most 900 s.
            assertTrue("" + delay, delay > 14 * 60 && delay <= 15 * 60);
            before = now();
            // Running the task by hand must speak the time, just as the time command does;
            // afterwards it counts as done, so scheduled() no longer lists it in the next round.
            tasks.get(0).run();
            Host.idle();
            assertTrue(Host.spoken(), Host.spoken().equals(before) || Host.spoken().equals(now()));
        }
        int count = spokenCount();
        // A bare "schedule" with no number speaks nothing and queues no task.
        say("schedule");
        assertEquals(count, spokenCount());
        assertTrue(scheduled().isEmpty());
    }

    /**
     * The tasks waiting in scheduled executors that have not run yet: the worker of each pool
     * thread is read through Unsafe, as the app keeps no handle on its executor.
     */
    static List<RunnableScheduledFuture<?>> scheduled() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe unsafe = (Unsafe) f.get(null);
        List<RunnableScheduledFuture<?>> tasks = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A pool thread's Runnable target is its ThreadPoolExecutor$Worker; other threads hold
            // some other target, or none.
            Object worker = unsafe.getObject(thread, unsafe.objectFieldOffset(Thread.class.getDeclaredField("target")));
            if (worker != null && worker.getClass().getName().equals("java.util.concurrent.ThreadPoolExecutor$Worker")) {
                // this$0 is the inner Worker's reference to the executor that owns it.
                Object pool = unsafe.getObject(worker, unsafe.objectFieldOffset(worker.getClass().getDeclaredField("this$0")));
                if (pool instanceof ScheduledThreadPoolExecutor) {
                    for (Runnable task : ((ScheduledThreadPoolExecutor) pool).getQueue()) {
                        // Only the long delays: the test runner keeps short periodic tasks of its own.
                        if (((RunnableScheduledFuture<?>) task).getDelay(TimeUnit.MINUTES) > 0 && !((RunnableScheduledFuture<?>) task).isDone()) {
                            tasks.add((RunnableScheduledFuture<?>) task);
                        }
                    }
                }
            }
        }
        return tasks;
    }

    @Test
    public void callCommand() {
        // Drops the intents started so far, so getNextStartedActivity sees only what the call
        // command starts.
        shadowOf(main).clearNextStartedActivities();
        contacts.add("phones", "Anna Smith", "123");
        contacts.add("phones", "Bob Black", "456");
        say("call anna");
        // A single match is spoken as "name: number", then a CALL intent to tel:number follows
        // once the main looper runs.
        assertEquals("Anna Smith: 123", Host.spoken());
        Host.idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:123", call.getDataString());
        contacts.add("phones", "Anna Black", "789");
        say("call anna");
        // With two Annas the word matches more than one contact, and the reply quotes it
        // upper-cased; a name with no match gets its own message.
        assertEquals(main.getString(R.string.messages_contact_multiple_match, "ANNA"), Host.spoken());
        say("call zoe");
        assertEquals(main.getString(R.string.messages_contact_not_found, "ZOE"), Host.spoken());
        Host.idle();
        // Neither the ambiguous nor the unmatched call starts an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void speedCommandAndBounds() {
        Settings.getInstance(main).setSpeedLower(5);
        Settings.getInstance(main).setSpeedHigher(20);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // 2 is below the lower bound of 5, so the lower-bound warning is expected.
        shadowOf(manager).simulateLocation(fix(2, 47.0));
        Host.idle();
        assertEquals(main.getString(R.string.messages_speed_lower, 5), Host.spoken());
        // The clock moves 31 seconds before the second fix, which lies at another latitude.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(manager).simulateLocation(fix(30, 48.0));
        Host.idle();
        assertEquals(main.getString(R.string.messages_speed_higher, 20), Host.spoken());
        Host.idle();
        say("speed");
        // The spoken value equals the last fix's speed of 30, unchanged, followed by the unit
        // string.
        assertEquals("30 " + main.getString(R.string.messages_speed_unit), Host.spoken());
    }

    static Location fix(float speed, double latitude) {
        // A GPS fix at longitude 19.0 with the given speed and latitude, stamped with the current
        // elapsed time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(19.0);
        location.setSpeed(speed);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void dangerCommand() {
        say("danger");
        // The replies step through the cases: no danger contact set, a contact that has only a
        // phone row, and finally one with an email and a mail auth token, whose send still ends in
        // the send-error reply.
        assertEquals(main.getString(R.string.messages_danger_no_contact), Host.spoken());
        Settings.getInstance(main).setDangerContact("Anna Smith");
        contacts.add("phones", "Anna Smith", "123");
        say("danger");
        assertEquals(main.getString(R.string.messages_danger_no_match, "Anna Smith"), Host.spoken());
        contacts.add("emails", "Anna Smith", "anna@example.com");
        Account account = new Account("me@gmail.com", "com.google");
        shadowOf(AccountManager.get(main)).addAccount(account);
        AccountManager.get(main).setAuthToken(account, "oauth2:https://mail.google.com/", "token");
        say("danger");
        Host.idle();
        assertEquals(main.getString(R.string.messages_danger_send_error), Host.spoken());
    }

    @Test
    public void dangerCommandWithoutAccount() {
        Settings.getInstance(main).setDangerContact("Anna Smith");
        contacts.add("emails", "Anna Smith", "anna@example.com");
        // With no account at all, the send-error reply comes without idling the looper.
        say("danger");
        assertEquals(main.getString(R.string.messages_danger_send_error), Host.spoken());
    }

    @Test
    public void lightCommand() throws Exception {
        int count = processed();
        say("light");
        // Without a camera flash feature, light is not counted.
        assertEquals(count, processed());
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        say("light");
        Field field = MainActivity.class.getDeclaredField("cam");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(main);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // The second light on a flash device switches off by releasing the camera; only the two
        // light calls with a flash are counted, hence count + 2.
        say("light");
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(count + 2, processed());
    }

    @Test
    public void exitCommandStoresThePlaybackState() {
        say("pop");
        say("next");
        say("pause");
        int position = main.getPlayer().getCurrentPosition();
        say("forward");
        // Exit said by voice finishes at once with no dialog, unlike the menu's Exit.
        say("exit");
        assertTrue(main.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Settings settings = Settings.getInstance(main);
        // On exit the playlist, track index 1 and the moved position are kept in Settings.
        assertEquals(pop, settings.getLastPlaylist());
        assertEquals(1, settings.getLastTrack());
        assertEquals(position + 10000, settings.getLastPosition());
    }
}
