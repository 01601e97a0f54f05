/*
 * Robolectric tests of the settings screen, which is opened from the main screen's menu. The tests
 * cover showing and saving stored values, threshold validation, the radio and notification boxes,
 * the contact picker, language switching and the purchase button. setUp prepares the host and
 * takes the Settings object that the screen also uses, so values written through settings before
 * open() are what the screen shows. open() keeps the main screen's controller in a field, so a
 * test can pause and resume it. save() fills one field and presses save, so every field's current
 * text is saved with it.
 */
package hu.teldalix.sdmp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.PopupWindow;
import android.widget.TextView;

import hu.teldalix.sdmp.util.Lang;
import hu.teldalix.sdmp.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Application app = RuntimeEnvironment.getApplication();
    Settings settings;
    ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        settings = Settings.getInstance(app);
    }

    SettingsActivity open() {
        main = Host.start();
        // The settings screen is reached through the main screen's action_settings menu item, not
        // started directly.
        return Host.open(main.get(), R.id.action_settings, SettingsActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void save(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
        // The save button stores every field at once, so any field a test edited earlier is saved
        // too.
        a.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void showsStoredValuesAndSaveStoresThem() {
        settings.setSpeedLower(30);
        settings.setSpeedHigher(90);
        settings.setDangerContact("Anna");
        settings.setGlobalThreshold(12, Lang.ENG);
        settings.setContinous(false);
        SettingsActivity screen = open();
        assertTrue(text(screen, R.id.version_title).endsWith("1.0"));
        assertEquals("30", text(screen, R.id.speed_lower));
        assertEquals("90", text(screen, R.id.speed_higher));
        assertEquals("Anna", text(screen, R.id.danger));
        assertEquals("12", text(screen, R.id.kw_global));
        assertFalse(screen.listenCb.isChecked());

        ((EditText) screen.findViewById(R.id.speed_lower)).setText("");
        ((EditText) screen.findViewById(R.id.danger)).setText("Bob");
        // Empty speed fields are stored as 0 for the lower bound and Integer.MAX_VALUE for the
        // higher bound.
        save(screen, R.id.speed_higher, "");
        assertEquals(screen.getString(R.string.message_save), ShadowToast.getTextOfLatestToast());
        assertEquals(0, settings.getSpeedLower());
        assertEquals(Integer.MAX_VALUE, settings.getSpeedHigher());
        assertEquals("Bob", settings.getDangerContact());

        // Continuous listening asked for while the features are locked needs a restart.
        screen.listenCb.performClick();
        // The continuous box was clicked while the features are locked. The save toast gains a
        // restart line joined by CR LF, yet continuous listening is still stored as on.
        save(screen, R.id.kw_global, "15");
        assertEquals(screen.getString(R.string.message_save) + "\r\n" + screen.getString(R.string.message_need_restart),
                ShadowToast.getTextOfLatestToast());
        assertEquals(15, settings.getGlobalThreshold(Lang.ENG));
        assertTrue(settings.isContinous());
    }

    @Test
    public void saveRejectsThresholdNotANumberOrOutside1To50() {
        SettingsActivity screen = open();
        ((EditText) screen.findViewById(R.id.speed_lower)).setText("40");
        // Text that is not a number is refused with its own message, which differs from the range
        // message.
        save(screen, R.id.kw_global, "x");
        assertEquals("not a valid number.", ShadowToast.getTextOfLatestToast());
        save(screen, R.id.kw_global, "51");
        assertEquals("have to be between 1 and 50.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.kw_global)).setText("10");
        // The headset threshold goes through the same 1 to 50 check, so 0 is refused even though
        // the global threshold is valid.
        save(screen, R.id.kw_global_headset, "0");
        assertEquals("have to be between 1 and 50.", ShadowToast.getTextOfLatestToast());
        // The lower speed is still 0, which shows the typed 40 was never saved.
        assertEquals(0, settings.getSpeedLower());
    }

    @Test
    public void radioBoxIsStoredAtOnceAndMainRefreshesOnResume() {
        SettingsActivity screen = open();
        Spinner playlists = (Spinner) main.get().findViewById(R.id.spinner1);
        // With an empty store, the list holds only its first entry.
        assertEquals(1, playlists.getCount());
        // The radio box is stored as soon as it is clicked, without pressing save.
        screen.radioCb.performClick();
        assertTrue(settings.isRadioActive());
        // Pausing and resuming the main screen reloads its list, which adds three radio entries
        // after the first one.
        main.pause().resume();
        Host.idle();
        assertEquals(4, playlists.getCount());
        assertEquals("KNAC.COM", playlists.getItemAtPosition(1).toString());
    }

    @Test
    public void notificationBoxOpensNotificationAccess() {
        // The box is checked only by the action of the activity it starts, the system
        // notification-listener settings.
        open().notificationCb.performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void pickedContactFillsTheDangerContact() {
        // The contacts provider holds one email row, and the picker result below points at row 1.
        Robolectric.setupContentProvider(Host.ContactsProvider.class, ContactsContract.AUTHORITY).add("emails", "Anna", "anna@example.com");
        SettingsActivity screen = open();
        screen.findViewById(R.id.btn_danger_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result comes back as a picker would send it, as an email content URI.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_URI, "1")));
        Host.idle();
        assertEquals("Anna", text(screen, R.id.danger));
        assertEquals("Anna", settings.getDangerContact());
        // Picking a contact also shows a snackbar about granting access.
        assertEquals(screen.getString(R.string.messages_danger_grant_access), Host.snackbar(screen));
    }

    @Test
    public void choosingALanguageReloadsItsThresholds() {
        // Hungarian thresholds are stored before opening. The screen opens in English and shows
        // 20, not 7.
        settings.setGlobalThreshold(7, Lang.HUN);
        settings.setGlobalThresholdHeadset(9, Lang.HUN);
        SettingsActivity screen = open();
        assertEquals("20", text(screen, R.id.kw_global));
        // Selecting by ordinal assumes the spinner lists the Lang values in enum order.
        screen.languageSp.setSelection(Lang.HUN.ordinal());
        Host.idle();
        assertEquals("7", text(screen, R.id.kw_global));
        assertEquals("9", text(screen, R.id.kw_global_headset));
        assertEquals(Lang.HUN, settings.getLanguage());
    }

    @Test
    public void purchaseIsAnsweredUnpaidAndFeaturesStayLocked() {
        SettingsActivity screen = open();
        // Opening the screen shows a purchase tooltip as a popup window.
        PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals(screen.getString(R.string.tooltip_purchase), ((TextView) tooltip.getContentView()).getText().toString());
        screen.findViewById(R.id.btn_test).performClick();
        Host.idle();
        // Here the purchase is answered with billing unavailable, and the features stay locked.
        assertEquals("Billing service unavailable on device.", Host.snackbar(screen));
        assertFalse(screen.isFeaturesUnlocked());
    }
}
