/*
 * Robolectric tests of start-up. With every permission granted, the main screen shows the stored
 * playlist without a dialog and uses English. With one permission denied, the dialog is shown, and
 * answering it loads the playlists. Under a Hungarian locale the application chooses HUN. Its
 * onCreate reads the speed bounds from the stored preferences into the IntervalValue constants.
 */
package hu.teldalix.sdmp;

import android.Manifest;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import hu.teldalix.sdmp.command.Command;
import hu.teldalix.sdmp.location.IntervalValue;
import hu.teldalix.sdmp.util.Lang;
import hu.teldalix.sdmp.util.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Every permission that an app can be granted is granted: no dialog, the playlists at once. */
    @Test
    public void startShowsLocalPlaylistsWithoutAPermissionDialog() throws Exception {
        Host.MediaStoreProvider store = Host.setUp();
        store.addPlaylist("Rock", store.addAudio("Queen", "Bohemian", "/music/a.mp3"));
        MainActivity main = Host.start().get();
        assertNull(ShadowAlertDialog.getLatestDialog());
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner1);
        // One stored playlist gives two entries, with the playlist at index 1 after another first
        // entry.
        assertEquals(2, spinner.getCount());
        assertEquals("Rock", spinner.getItemAtPosition(1).toString());
        assertEquals(Lang.ENG, main.getVcmpApplication().getLanguage());
        // Command labels follow the app language, so PLAY's text equals the English play resource.
        assertEquals(main.getString(R.string.command_play), Command.PLAY.getI18());
    }

    /** A permission not yet granted brings the dialog; its answer, whatever it is, loads the playlists. */
    @Test
    public void aMissingPermissionIsAskedForAndThePlaylistsFollowTheAnswer() throws Exception {
        Host.MediaStoreProvider store = Host.setUp();
        store.addPlaylist("Rock", store.addAudio("Queen", "Bohemian", "/music/a.mp3"));
        // Denying a single permission is enough to make the screen ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.answerPermissions(controller);
        // The count is two once the dialog is answered, the same as in the test where everything
        // is granted.
        assertEquals(2, ((Spinner) controller.get().findViewById(R.id.spinner1)).getCount());
    }

    /** The country HU gives HUN; the speed bounds come from the stored settings at start. */
    @Test
    @Config(qualifiers = "hu-rHU")
    public void hungarianCountryGivesHunAndStoredSpeedBounds() throws Exception {
        Host.setUp();
        VcmpApplication app = (VcmpApplication) RuntimeEnvironment.getApplication();
        assertEquals(Lang.HUN, app.getLanguage());
        // The bounds are written to the same preference keys that Settings uses, before onCreate
        // runs again.
        app.getSharedPreferences(Settings.PREFS_NAME, 0).edit().putInt(Settings.PREF_SPEED_LOWER, 30)
                .putInt(Settings.PREF_SPEED_HIGHER, 90).commit();
        // onCreate is called a second time by hand so it reads the values just written. The bounds
        // end up on the LOWER and HIGHER enum constants.
        app.onCreate();
        assertEquals(30, IntervalValue.LOWER.getBound());
        assertEquals(90, IntervalValue.HIGHER.getBound());
    }
}
