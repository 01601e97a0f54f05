/*
 * Robolectric tests of the commands screen and the shared options menu. One test checks that
 * CommandsActivity lists each Command under its command_ string, and that a row's buttons speak
 * the word and show the common help popup. The other opens each screen, checks that every menu
 * item starts the expected screen from each of them, and checks that Exit is shown only on the
 * main screen and finishes it only after confirmation.
 */
package hu.teldalix.sdmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hu.teldalix.sdmp.command.Command;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommandsScreenTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        main = Host.start().get();
    }

    @Test
    public void listsEveryWordSaysItAndShowsItsHelp() {
        CommandsActivity screen = Host.open(main, R.id.action_commands, CommandsActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(Command.values().length, list.getCount());
        for (Command command : Command.values()) {
            // A row is built at the command's ordinal, so the list order must match
            // Command.values.
            View row = list.getAdapter().getView(command.ordinal(), null, list);
            assertEquals(screen.getResources().getString(
                    screen.getResources().getIdentifier("command_" + command.name().toLowerCase(), "string", screen.getPackageName())),
                    ((TextView) row.findViewById(R.id.cmdName)).getText().toString());
        }
        View row = list.getChildAt(Command.PLAY.ordinal());
        row.findViewById(R.id.cmdBtn).performClick();
        // The row's command button speaks the command's getI18 text.
        assertEquals(Command.PLAY.getI18(), Host.spoken());
        row.findViewById(R.id.helpBtn).performClick();
        Host.idle();
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        // The help button shows the common help text in a popup, not a per-command text.
        assertEquals(screen.getString(R.string.command_common_help), ((TextView) tooltip.getContentView()).getText().toString());
    }

    @Test
    public void menuReachesEveryScreenFromEveryScreenAndExitsFromTheMain() {
        int[] items = {R.id.action_settings, R.id.action_playlist, R.id.action_commands};
        Class<?>[] reached = {SettingsActivity.class, PlaylistActivity.class, CommandsActivity.class};
        BaseActivity[] screens = {main, Host.open(main, items[0], SettingsActivity.class),
                Host.open(main, items[1], PlaylistActivity.class), Host.open(main, items[2], CommandsActivity.class)};
        for (BaseActivity screen : screens) {
            for (int i = 0; i < items.length; i++) {
                shadowOf(screen).clickMenuItem(items[i]);
                // Each item must start the expected screen's class, whichever screen it is clicked
                // on.
                assertEquals(reached[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
            Menu menu = new RoboMenu(screen);
            screen.onCreateOptionsMenu(menu);
            // Only MainActivity shows Exit, as hasExitMenu decides.
            assertEquals(screen == main, menu.findItem(R.id.action_exit).isVisible());
        }
        shadowOf(main).clickMenuItem(R.id.action_exit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_exit), shadowOf(dialog).getMessage());
        // The menu's Exit only opens the confirmation; the screen finishes after the positive
        // button.
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }
}
