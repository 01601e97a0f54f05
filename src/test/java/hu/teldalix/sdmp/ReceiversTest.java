/*
 * Robolectric tests that send the app the outside events it reacts to and check the effect on the
 * main screen. The events are media keys, headset and Bluetooth changes, call states, audio focus,
 * posted notifications and boot. setUp builds the media store and reads the audio manager's
 * shadow. start() must run before any helper that reads main (send, profile, playing, track),
 * since main stays null until then. key() addresses the media-button receiver component directly,
 * while send() calls only the receivers the activity registered. Each helper idles afterwards, so
 * the assertions that follow it see settled state.
 */
package hu.teldalix.sdmp;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import hu.teldalix.sdmp.listener.MediaButtonMonitorService;
import hu.teldalix.sdmp.listener.RemoteControlReceiver;
import hu.teldalix.sdmp.listener.VcmpNotificationListener;
import hu.teldalix.sdmp.ui.ProgressButton;
import hu.teldalix.sdmp.util.Environment;
import hu.teldalix.sdmp.util.Profile;
import hu.teldalix.voice.RecognizerStatus;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-21: media keys, headset and Bluetooth events, calls, posted notifications, boot. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    Application app;
    ShadowAudioManager audio;
    /**
     * The component that key() addresses its intents to and that mediaButtonIntent() looks up. The
     * boot test checks that its flattened name is what the monitor compares with the system
     * setting.
     */
    ComponentName remote;
    /**
     * The media store returned by Host.setUp; start() adds its playlist here before the main
     * screen is built.
     */
    Host.MediaStoreProvider store;
    /**
     * Null until start() runs; the boot test never calls start() and so never touches it.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        store = Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // This shadow is read for the last focus request's listener and for the last listener that
        // gave up focus.
        audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        remote = new ComponentName(app, RemoteControlReceiver.class);
    }

    /** The main screen with a three-track playlist chosen. */
    private void start() {
        // Three tracks give indices 0 to 2, so in the Bluetooth test next moves from 0 to 1 and
        // previous moves back to 0.
        store.addPlaylist("Rock", store.addAudio("Queen", "One", "/m/1.mp3"), store.addAudio("Queen", "Two", "/m/2.mp3"),
                store.addAudio("Queen", "Three", "/m/3.mp3"));
        // The spinner is then set to position 1, which is the stored playlist. StartTest shows
        // that one playlist gives two entries, with the playlist at index 1.
        main = Host.start().get();
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1);
        Host.idle();
    }

    /** A media key, sent by the system to the registered media-button component. */
    private void key(int code) {
        // Only a down event is sent, with no matching up event. The null result receiver means the
        // ordered broadcast's final result is never read.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(remote)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)), null);
        Host.idle();
    }

    /**
     * A system broadcast to the receivers that the main screen registered. A device hands them the
     * context they were registered with (the activity); Robolectric hands its inner ContextImpl.
     */
    private void send(Intent intent) {
        // A receiver must match on both the activity's base context and the action. Receivers
        // registered through any other context, or for other actions, are skipped.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.context == main.getBaseContext() && w.intentFilter.matchAction(intent.getAction())) {
                w.broadcastReceiver.onReceive(main, intent);
            }
        }
        Host.idle();
    }

    /** A Bluetooth link event of a device of the given major class. */
    private static Intent acl(String action, int major) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The int constructor of BluetoothClass is not public API, so reflection calls it. Passing
        // only a major value leaves the minor and service bits zero.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, major)));
        // The device goes in as the standard EXTRA_DEVICE extra, where receivers of ACL events
        // read it.
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    private Profile profile() {
        // The environment's profile and the progress button's profile must match. Each profile
        // assertion therefore also checks that the button was told about the change.
        Profile p = Environment.getInstance(app).getProfile();
        assertEquals(p, ((ProgressButton) main.findViewById(R.id.progress)).getProfile());
        return p;
    }

    private boolean playing() {
        return main.getPlayer().isPlaying();
    }

    private int track() {
        return main.getPlayer().getState().getTrackIndex();
    }

    private PendingIntent mediaButtonIntent() {
        // With FLAG_NO_CREATE the call returns null instead of creating an intent when none
        // matches. This reads whether the media-button intent is registered without registering
        // it.
        return PendingIntent.getBroadcast(app, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(remote),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void bluetoothMediaKeysControlPlayback() {
        start();
        // An audio/video device is connected first, because the headset-hook test shows that media
        // keys do nothing without Bluetooth.
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.Major.AUDIO_VIDEO));
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(playing());
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(playing());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, track());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, track());
        // Back does not close the screen here. It opens the exit confirmation dialog, which is
        // checked by its message.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(main.getString(R.string.message_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void headsetHookStartsRecognitionWhenReadyWithinTheQuota() {
        start();
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertFalse("media keys act only with Bluetooth", playing());
        // While the mic is stopped, the hook only shows a toast and creates no recognizer.
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(main.getString(R.string.message_not_inprogress), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Clicking the progress button starts listening, and after idling its status is ready.
        main.findViewById(R.id.progress).performClick();
        Host.idle();
        assertEquals(RecognizerStatus.STATUS_READY, ((ProgressButton) main.findViewById(R.id.progress)).getStatus());
        // With the status ready, the hook sends a recognizer intent at once, without waiting for a
        // wake phrase.
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        SpeechRecognizer online = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(shadowOf(online).getLastRecognizerIntent());

        // Ten commands spend the free quota, as in VoiceTest, where the tenth command turns the
        // status to error.
        for (int i = 0; i < 10; i++) {
            main.processCommand(Collections.singletonList(main.getString(R.string.command_next)));
        }
        // Toasts are cleared so the null check below sees only what the final hook press produces.
        ShadowToast.reset();
        // This intent is kept so the test can show that the hook press below starts no new
        // recognition.
        Intent last = shadowOf(online).getLastRecognizerIntent();
        // The status is set back to ready by hand, so the next hook press is judged on the spent
        // quota alone.
        main.onStatusChanged(RecognizerStatus.STATUS_READY);
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        // Once the quota is spent, the hook sets the error status, sends no new intent and shows
        // no toast. It reports through the snackbar text instead.
        assertEquals(RecognizerStatus.STATUS_ERROR, ((ProgressButton) main.findViewById(R.id.progress)).getStatus());
        assertSame(last, shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        assertNull(ShadowToast.getLatestToast());
        TextView snack = (TextView) main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.message_out_of_free_quota), snack.getText().toString());
    }

    @Test
    public void plugEventsChangeTheProfile() {
        start();
        // In the headset-plug intent, a "state" extra of 1 means plugged and 0 means unplugged.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(Profile.HEADSET, profile());
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(Profile.MICROPHONE, profile());
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.Major.AUDIO_VIDEO));
        assertEquals(Profile.BLUETOOTH_HEADSET, profile());
        // A Bluetooth disconnect falls back to the microphone, because no wired headset is plugged
        // at this point.
        send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothClass.Device.Major.AUDIO_VIDEO));
        assertEquals(Profile.MICROPHONE, profile());
        // A watch is no headset: its coming and going leaves a plugged wired headset's profile.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // A wearable connects while the wired headset is plugged, and the profile stays HEADSET.
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.Major.WEARABLE));
        assertEquals(Profile.HEADSET, profile());
        send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothClass.Device.Major.WEARABLE));
        assertEquals(Profile.HEADSET, profile());
        // EXTRA_STATE 2 is BluetoothProfile.STATE_CONNECTED and 0 is STATE_DISCONNECTED.
        send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, 2));
        assertEquals(Profile.BLUETOOTH_HEADSET, profile());
        // This disconnect gives the microphone profile even though the wired headset plugged above
        // was never unplugged.
        send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, 0));
        assertEquals(Profile.MICROPHONE, profile());
    }

    @Test
    public void callPausesAndRegainedFocusResumesOnlyWhatTheCallPaused() {
        start();
        // This is the listener from the player's focus request at start. Calling it acts as the
        // system handing focus back.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        main.findViewById(R.id.control_play).performClick();
        assertTrue(playing());
        // A ringing call pauses playback, and so does an off-hook call below. Each pause is undone
        // by regained focus.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());
        // The user pauses playback here, so regained focus must not resume it: only a pause caused
        // by a call is resumed.
        main.findViewById(R.id.control_play).performClick();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(playing());
    }

    @Test
    public void postedNotificationIsSpokenWithFocusOnlyWithAHeadset() throws Exception {
        start();
        // The listener service is built on its own, outside the activity, and is given
        // notifications directly.
        VcmpNotificationListener listener = Robolectric.buildService(VcmpNotificationListener.class).create().get();
        Notification n = new Notification.Builder(app).setCategory(Notification.CATEGORY_MESSAGE)
                .setTicker("Anna").setContentText("Hello").build();
        // The notification is posted under another package with this process's uid and user, and
        // has the message category.
        StatusBarNotification sbn = new StatusBarNotification("other.app", "other.app", 1, null, Process.myUid(), 0, 0, n,
                Process.myUserHandle(), 0);
        listener.onNotificationPosted(sbn);
        Host.idle();
        // Without a headset the notification is not spoken.
        assertNull(Host.spoken());

        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // This listener is captured before the notification arrives, so the focus request made for
        // speaking can be told apart from it.
        AudioManager.OnAudioFocusChangeListener player = audio.getLastAudioFocusRequest().listener;
        listener.onNotificationPosted(sbn);
        Host.idle();
        // The spoken text is a prefix, then the ticker, then the content text.
        assertEquals("New msg: Anna. Hello", Host.spoken());
        // One main-looper task is run. After it, a new focus listener has been requested and none
        // has been given up yet. Only the full idle below gives up that speaking listener.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AudioManager.OnAudioFocusChangeListener speaking = audio.getLastAudioFocusRequest().listener;
        assertNotSame(player, speaking);
        assertNull(audio.getLastAbandonedAudioFocusListener());
        Host.idle();
        assertSame(speaking, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void bootStartsTheMonitorThatKeepsTheMediaButtons() {
        // The broadcast has no component set. The assertion below finds that the monitor service
        // was started in response.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaButtonMonitorService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the service is created and started by
        // hand with that intent.
        ServiceController<MediaButtonMonitorService> monitor = Robolectric.buildService(MediaButtonMonitorService.class, started).create().startCommand(0, 1);
        // Once started, the monitor registers the media-button intent.
        assertNotNull(mediaButtonIntent());

        // The intent is cancelled so that later lookups show only what the monitor re-creates.
        mediaButtonIntent().cancel();
        // When the system setting already names this app's receiver, the monitor leaves the intent
        // unregistered.
        Settings.System.putString(app.getContentResolver(), "media_button_receiver", remote.flattenToString());
        Host.idle();
        assertNull(mediaButtonIntent());
        // When another app takes the buttons, the monitor stores that app's receiver in the
        // default preferences and registers the intent again.
        Settings.System.putString(app.getContentResolver(), "media_button_receiver", "other.app/other.app.Buttons");
        Host.idle();
        assertEquals("other.app/other.app.Buttons",
                PreferenceManager.getDefaultSharedPreferences(app).getString("last_media_button_receiver", null));
        assertNotNull(mediaButtonIntent());

        // A stopped monitor no longer takes the buttons back.
        monitor.destroy();
        // After destroy, the same change no longer brings the intent back.
        mediaButtonIntent().cancel();
        Settings.System.putString(app.getContentResolver(), "media_button_receiver", "third.app/third.app.Buttons");
        Host.idle();
        assertNull(mediaButtonIntent());
    }
}
