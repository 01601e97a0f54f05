// Stand-in for the pocketsphinx offline recognizer (native, a device): the folder the models are synced to.
package edu.cmu.pocketsphinx;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class Assets {

    private final File dir;

    public Assets(Context context) {
        dir = new File(context.getFilesDir(), "sync");
    }

    /**
     * The app ships no model files, so there is nothing to copy; returns the (created) folder.
     */
    public File syncAssets() throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }
}
