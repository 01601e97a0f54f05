package hu.teldalix.sdmp;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsLocalPlaylistsAfterThePermissionDialog() throws Exception {
        Host.MediaStoreProvider store = Host.setUp();
        store.addPlaylist("Rock", store.addAudio("Queen", "Bohemian", "/music/a.mp3"));
        MainActivity main = Host.start().get();
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner1);
        assertEquals(2, spinner.getCount());
        assertEquals("Rock", spinner.getItemAtPosition(1).toString());
    }
}
