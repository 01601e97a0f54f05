/*
 * Exposes device and session facts: an input profile that callers set (MICROPHONE by default),
 * SDK-level checks, camera flash support and network connectivity. All system lookups use the
 * stored application context.
 */
package hu.teldalix.sdmp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Process-wide singleton. The application context of the first getInstance call is kept, and later
 * arguments are ignored.
 */
public class Environment {

    private static Environment INSTANCE = null;
    private Context context;
    private Environment(Context context)
    {
        this.context = context.getApplicationContext();
    }

    private Profile profile = Profile.MICROPHONE;

    public static Environment getInstance(Context context){
        if( INSTANCE == null){
            INSTANCE = new Environment(context);
        }
        return INSTANCE;
    }

    public boolean isNotificationListenerSupported(){
        // JELLY_BEAN_MR2 is API 18, the level at which Android added NotificationListenerService.
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public void setProfile( Profile profile ) {
        this.profile = profile;
    }

    public Profile getProfile()
    {
        return profile;
    }
    /**
     * True for HEADSET and BLUETOOTH_HEADSET, which are every profile except MICROPHONE.
     */
    public boolean isAnyTypeOfHeadsetConnected() {
        return profile != Profile.MICROPHONE;
    }

    /**
     * LOLLIPOP is API 21; from that level on, the telecom package is returned, and below it the
     * phone package.
     */
    public String getVersionDependentCallIntentPackage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "com.android.server.telecom" : "com.android.phone";
    }

    public boolean isFlashLightSupported(){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Returns false when there is no active network or it is not connected. Querying connectivity
     * needs the network-state permission.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
