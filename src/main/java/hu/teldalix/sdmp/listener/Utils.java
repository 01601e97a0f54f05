package hu.teldalix.sdmp.listener;

import android.os.Build;

public final class Utils {
    public static final int ICS_API_LEVEL = 14;

    /** Key code of the media play key. */
    public static final int KEYCODE_MEDIA_PLAY = 126;
    /** Key code of the media pause key. */
    public static final int KEYCODE_MEDIA_PAUSE = 127;

    /**
     * True on API 14 and newer. This gates starting the media button monitor service at boot.
     */
    public static boolean isHandlingThroughSoleReceiver() {
        return Build.VERSION.SDK_INT >= ICS_API_LEVEL;
    }
}
