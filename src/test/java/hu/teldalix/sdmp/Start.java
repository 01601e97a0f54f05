/*
 * A runnable demo rather than an assertion test. It stores a two-track playlist, starts the main
 * screen, and prints the counter, both spinners with their selected item marked, and the history.
 * It then lays the window out at 480 by 800, draws it into a bitmap and writes it as a PNG. Native
 * graphics mode is what makes the drawing produce real pixels.
 */
package hu.teldalix.sdmp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: `mvn -B -q test -Dtest=Start`. Robolectric plays the device: a media store with one
 * playlist, the permissions granted. Prints the main screen and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.MediaStoreProvider store = Host.setUp();
        store.addPlaylist("Favourites", store.addAudio("Artist One", "First song", "/music/first.mp3"),
                store.addAudio("Artist Two", "Second song", "/music/second.mp3"));
        MainActivity main = Host.start().get();
        System.out.println("Counter: " + ((TextView) main.findViewById(R.id.counter)).getText());
        print("Playlists", (Spinner) main.findViewById(R.id.spinner1));
        print("Tracks", (Spinner) main.findViewById(R.id.trackSpinner));
        System.out.println("History: " + ((TextView) main.findViewById(R.id.history)).getText());

        View screen = main.getWindow().getDecorView();
        // Measuring and laying out at the bitmap's exact size makes the drawing fill the whole 480
        // by 800 area.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The target folder must already exist. The quality value 100 has no effect on PNG,
            // which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void print(String title, Spinner spinner) {
        System.out.println(title + ":");
        for (int i = 0; i < spinner.getCount(); i++) {
            // The selected entry is marked with " > ", and the other entries are indented by the
            // same three characters so the names line up.
            System.out.println((i == spinner.getSelectedItemPosition() ? " > " : "   ") + spinner.getItemAtPosition(i));
        }
    }
}
