/*
 * Tests the playlist editor reached from the main screen's menu: its music list and its playlist
 * list, the search filter, moving tracks between the two lists and within the playlist, and
 * saving, renaming and deleting against Host's media store. In setUp the audio ids are Cream 1,
 * Abba 2 and Beatles 3, and the playlist "Old" gets id 1 with Cream as its only member. The music
 * list shows artist order (Abba, Beatles, Cream), so item positions in the tests refer to that
 * order minus any tracks already chosen. The row and save helpers idle the looper, so the editor's
 * updates are done before the lists are read.
 */
package hu.teldalix.sdmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistEditorTest {

    Host.MediaStoreProvider store;
    PlaylistActivity editor;
    /**
     * The music list, from which tracks are chosen.
     */
    ListView available;
    /**
     * The tracks of the playlist being edited, in play order.
     */
    ListView selected;
    Spinner playlists;

    @Before
    public void setUp() throws Exception {
        store = Host.setUp();
        long cream = store.addAudio("Cream", "Sunshine", "/music/c.mp3");
        store.addAudio("Abba", "Waterloo", "/music/a.mp3");
        store.addAudio("Beatles", "Help", "/music/b.mp3");
        store.addPlaylist("Old", cream);
        // The editor is opened through the menu as a user would; Host.open asserts that the
        // started intent names PlaylistActivity.
        editor = Host.open(Host.start().get(), R.id.action_playlist, PlaylistActivity.class);
        available = (ListView) editor.findViewById(R.id.listview1);
        selected = (ListView) editor.findViewById(R.id.listview2);
        playlists = (Spinner) editor.findViewById(R.id.list);
    }

    /**
     * Joins the adapter's items with ", " and gives an empty string for an empty list, so a single
     * string shows both the content and the order.
     */
    static String list(ListView view) {
        ListAdapter adapter = view.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            text.append(i > 0 ? ", " : "").append(adapter.getItem(i));
        }
        return text.toString();
    }

    /** Taps a row of the playlist's list (button 0) or its button; holds it down a second with longPress. */
    void row(int position, int button, boolean longPress) {
        // Idling first lets the list lay out its children; getChildAt counts visible rows, which
        // matches the position only while all rows fit.
        Host.idle();
        android.view.View view = selected.getChildAt(position);
        view = button == 0 ? view : view.findViewById(button);
        if (longPress) {
            long t = SystemClock.uptimeMillis();
            // Down, then a second on the clock so the long-press timeout passes, then up at the
            // later time.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        } else {
            view.performClick();
        }
        Host.idle();
    }

    void save(String name) {
        ((EditText) editor.findViewById(R.id.nameedit)).setText(name);
        editor.findViewById(R.id.save).performClick();
        Host.idle();
    }

    @Test
    public void listsTheMusicAndSearchFiltersIt() {
        assertEquals("Abba - Waterloo, Beatles - Help, Cream - Sunshine", list(available));
        ((EditText) editor.findViewById(R.id.search)).setText("bea");
        assertEquals("Beatles - Help", list(available));
        ((EditText) editor.findViewById(R.id.search)).setText("");
        assertEquals(3, available.getCount());
    }

    @Test
    public void tapAddAllArrowsAndTapRemoveEditThePlaylist() {
        // Position 1 is Beatles; choosing it moves it out of the music list.
        shadowOf(available).performItemClick(1);
        assertEquals("Beatles - Help", list(selected));
        assertEquals("Abba - Waterloo, Cream - Sunshine", list(available));
        // Add all appends the rest of the music list in its own order.
        editor.findViewById(R.id.addall).performClick();
        assertEquals("Beatles - Help, Abba - Waterloo, Cream - Sunshine", list(selected));
        assertEquals(0, available.getCount());
        // A tap on down swaps row 0 with row 1.
        row(0, R.id.down, false);
        assertEquals("Abba - Waterloo, Beatles - Help, Cream - Sunshine", list(selected));
        row(1, R.id.up, false);
        assertEquals("Beatles - Help, Abba - Waterloo, Cream - Sunshine", list(selected));
        // In the expected order, holding down makes the held row trade places with the last row.
        row(0, R.id.down, true);
        assertEquals("Cream - Sunshine, Abba - Waterloo, Beatles - Help", list(selected));
        // Button 0 taps the row itself, which sends the track back to the music list.
        row(1, 0, false);
        assertEquals("Cream - Sunshine, Beatles - Help", list(selected));
        assertEquals("Abba - Waterloo", list(available));
    }

    @Test
    public void searchLeavesTheChosenTracksOutOfTheMusicList() {
        shadowOf(available).performItemClick(1);
        ((EditText) editor.findViewById(R.id.search)).setText("a");
        assertEquals("Abba - Waterloo, Cream - Sunshine", list(available));
        ((EditText) editor.findViewById(R.id.search)).setText("");
        assertEquals("Abba - Waterloo, Cream - Sunshine", list(available));
    }

    @Test
    public void holdingUpMovesTheTrackToTheTopOnce() {
        editor.findViewById(R.id.addall).performClick();
        row(2, R.id.up, true);
        assertEquals("Cream - Sunshine, Beatles - Help, Abba - Waterloo", list(selected));
    }

    @Test
    public void saveWithANewNameCreatesThePlaylistInOrder() {
        shadowOf(available).performItemClick(1);
        // After Beatles leaves the list, position 0 is Abba, so the playlist is ids 3 then 2.
        shadowOf(available).performItemClick(0);
        save("Mix");
        assertEquals("Old", playlists.getItemAtPosition(1).toString());
        assertEquals("Mix", playlists.getItemAtPosition(2).toString());
        // The new playlist gets id 2, and its members follow the order in which they were chosen.
        assertEquals("3,2", store.members(2));
        assertEquals("1", store.members(1));
    }

    @Test
    public void saveOfAChosenPlaylistRenamesAndRefillsIt() {
        // Choosing Old fills in its name and its members.
        playlists.setSelection(1);
        Host.idle();
        assertEquals("Old", ((EditText) editor.findViewById(R.id.nameedit)).getText().toString());
        assertEquals("Cream - Sunshine", list(selected));
        // Position 0 is Abba (id 2), because Cream is already in the playlist.
        shadowOf(available).performItemClick(0);
        save("Renamed");
        // The count stays at 2: the playlist is renamed, not added again.
        assertEquals(2, playlists.getCount());
        assertEquals("Renamed", playlists.getItemAtPosition(1).toString());
        assertEquals("1,2", store.members(1));
    }

    @Test
    public void aShortNameShowsTheNameRequiredSnackbar() {
        shadowOf(available).performItemClick(0);
        // A one-letter name is refused; nothing is saved, and the chosen track stays.
        save("M");
        assertEquals(editor.getString(R.string.message_playlist_name_required), Host.snackbar(editor));
        assertEquals(1, selected.getCount());
        assertEquals(2, playlists.getCount());
    }

    @Test
    public void deleteAsksThenRemovesThePlaylistAndItsMembers() {
        playlists.setSelection(1);
        Host.idle();
        editor.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.message_delete_playlist), shadowOf(dialog).getMessage());
        // The members are still there until the dialog is confirmed.
        assertEquals("1", store.members(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // group_concat over no rows gives SQL NULL, so members() returns null.
        assertNull(store.members(1));
        assertEquals(1, playlists.getCount());
    }
}
