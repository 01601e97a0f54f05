/*
 * Robolectric tests of voice control. These cover starting and stopping the mic button, the wake
 * phrase that opens online recognition, commands that reach the history, start-up errors, and the
 * ten-command free quota. setUp stores a one-track playlist and starts the main screen, and
 * tearDown destroys it after each test. The helpers rely on an order: the mic must be clicked to
 * ready before wake() leads to an online recognizer. say() then gives that latest recognizer its
 * results.
 */
package hu.teldalix.sdmp;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import hu.teldalix.sdmp.ui.ProgressButton;
import hu.teldalix.sdmp.util.Settings;
import hu.teldalix.voice.RecognizerStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the mic button, the wake phrase, the online recognizer and the free quota. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    ActivityController<MainActivity> controller;
    MainActivity main;
    ProgressButton mic;

    @Before
    public void setUp() throws Exception {
        Host.MediaStoreProvider store = Host.setUp();
        store.addPlaylist("Rock", store.addAudio("Queen", "Bohemian", "/music/a.mp3"));
        controller = Host.start();
        main = controller.get();
        mic = (ProgressButton) main.findViewById(R.id.progress);
    }

    @After
    public void tearDown() {
        // The activity is destroyed after each test, so the next test starts from a fresh main
        // screen.
        controller.destroy();
    }

    /** The user says the wake phrase, then the command; the online recognizer hears the results. */
    static void say(String... results) {
        wake();
        Bundle bundle = new Bundle();
        // Each argument becomes one candidate in the recognizer's results list, in the order
        // given.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(results)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
        Host.idle();
    }

    static void wake() {
        Host.idle();
        // The wake phrase goes to the offline recognizer class. The test below shows that an
        // online recognizer with a speech intent exists after it.
        edu.cmu.pocketsphinx.SpeechRecognizer.hear("hey media player");
        Host.idle();
    }

    String counter() {
        return ((TextView) main.findViewById(R.id.counter)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void micListensForTheWakePhraseAndPassesCommands() {
        mic.performClick();
        Host.idle();
        assertEquals(RecognizerStatus.STATUS_READY, mic.getStatus());
        // The counter starts with ten free commands.
        assertEquals("Remaining: 10", counter());

        wake();
        SpeechRecognizer online = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(online).getLastRecognizerIntent().getAction());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("play")));
        shadowOf(online).triggerOnResults(bundle);
        Host.idle();
        // The history lists the newest command first, each entry written as "*", the command name
        // and a CR.
        assertEquals("*PLAY\r", main.history.getText().toString());
        assertEquals(RecognizerStatus.STATUS_READY, mic.getStatus());
        say("pause");
        assertEquals("*PAUSE\r*PLAY\r", main.history.getText().toString());
        assertTrue("the history has room on the screen", main.history.getHeight() >= main.history.getLayout().getHeight());

        // A second click stops listening, and the counter text loses its number.
        mic.performClick();
        assertEquals(RecognizerStatus.STATUS_STOPPED, mic.getStatus());
        assertEquals("Remaining", counter());
    }

    @Test
    public void micErrors() {
        // With continuous listening off, the click shows a toast but still reaches ready. The next
        // click stops it again.
        Settings.getInstance(main).setContinous(false);
        mic.performClick();
        assertEquals(main.getString(R.string.message_continous_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(RecognizerStatus.STATUS_READY, mic.getStatus());
        mic.performClick();

        // Removing the handler for the recognize-speech intent leaves the app finding no
        // recognizer service, so it stays stopped.
        shadowOf(main.getPackageManager()).removeResolveInfosForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), "host.speech");
        mic.performClick();
        assertEquals(main.getString(R.string.message_no_recognizer_service), ShadowToast.getTextOfLatestToast());
        assertEquals(RecognizerStatus.STATUS_STOPPED, mic.getStatus());
    }

    @Test
    public void tenCommandsUseUpTheFreeQuota() {
        mic.performClick();
        // Nine commands leave the status ready. The tenth spends the quota and sets the error
        // status.
        for (int i = 0; i < 9; i++) {
            say("play");
        }
        assertEquals(RecognizerStatus.STATUS_READY, mic.getStatus());
        say("play");
        assertEquals(RecognizerStatus.STATUS_ERROR, mic.getStatus());
        SpeechRecognizer last = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // With the quota spent, the wake phrase creates no new online recognizer, and a snackbar
        // says why.
        wake();
        assertSame(last, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(main.getString(R.string.message_out_of_free_quota), Host.snackbar(main));
    }
}
