package hu.teldalix.sdmp.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Receiver that, on API level 14 or higher, starts up the
 * {@link MediaButtonMonitorService}, which will allow
 * {@link RemoteControlReceiver} to handle the media button events.
 */
public class MediaButtonRouterBootReceiver extends BroadcastReceiver {
    public static final String TAG = "Router";

    /**
     * Starts the monitor service only on API 14 or higher and only while enable_receiver is on. A
     * missing preference counts as enabled, so a fresh install starts it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only start monitoring for media button events if the sole receiver is
        // to be used and the receiver is enabled.
        if (Utils.isHandlingThroughSoleReceiver() && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_receiver", true)) {
            Log.d(TAG, "Starting media button monitor service through boot listener"
            );

            // Boot received, start monitor service
            Intent mediaButtonServiceIntent = new Intent(context,
                    MediaButtonMonitorService.class
            );

            context.startService(mediaButtonServiceIntent);
        }
    }
}
