package hu.teldalix.sdmp.listener;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Service responsible for registering the {@link RemoteControlReceiver} as
 * the media button event receiver, running as a sticky service. Also
 * responsible for reacting to changes of the system media button receiver
 * and re-registering itself.
 */
public class MediaButtonMonitorService extends Service {
    public static final String TAG = "MediaButtonService";

    /**
     * Store the {@link ComponentName} of the {@link RemoteControlReceiver}
     */
    public ComponentName mComponentName;

    public SettingsObserver mSettingsObserver;

    /**
     * System level {@link AudioManager} that we will use to register media button events to
     */
    public AudioManager mAudioManager;

    /**
     * The SettingsObserver constructor registers itself, so watching the system setting starts as
     * soon as the service is created.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");

        // Grab the component name of reciever to register
        mComponentName = new ComponentName(getPackageName(),
                RemoteControlReceiver.class.getName()
        );

        mSettingsObserver = new SettingsObserver(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Registers again on every start command, so each repeated startService call re-claims media
     * button routing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand(" + intent + ", " + flags + ", " + startId
        );

        // register the media button receiver
        registerMediaButtonReceiver();

        // If this service is killed, then clean start it
        return Service.START_STICKY;
    }

    /**
     * Releases the registration made in registerMediaButtonReceiver, using the same component
     * name, and stops watching the system setting.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called. Unregistering media button receiver."
        );

        // Unregister media button receiver
        mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
        getContentResolver().unregisterContentObserver(mSettingsObserver);
    }

    /**
     * Public so the settings observer can re-claim the media buttons after another app takes them.
     */
    public void registerMediaButtonReceiver() {
        Log.d(TAG, "registerMediaButtonReceiver()");

        // register the media button receiver
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Observer to monitor changes to the system level media receivers. When something new is
     * registered, we will want to re-register and route through {@link RemoteControlReceiver}
     */
    private class SettingsObserver extends ContentObserver {
        /**
         * Name of the system setting holding the flattened component name of the current media
         * button receiver. onChange compares it with our own flattened name.
         */
        private final static String MEDIA_BUTTON_RECEIVER = "media_button_receiver";
        MediaButtonMonitorService mMonitorService;
        ContentResolver mContentResolver;

        SettingsObserver(MediaButtonMonitorService service) {
            // new Handler() binds to the looper of the creating thread, which is the service's
            // main thread here, so onChange runs there.
            super(new Handler());
            mMonitorService = service;
            mContentResolver = mMonitorService.getContentResolver();
            // notifyForDescendants is false, so only this exact setting URI triggers onChange.
            mContentResolver.registerContentObserver(Settings.System.getUriFor(
                    MEDIA_BUTTON_RECEIVER),
                    false, this);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d("SettingsObserver", "onChange(" + selfChange + ")");

            // A null value is never stored and does not trigger re-registration.
            String newReceiver = Settings.System
                    .getString(mContentResolver, MEDIA_BUTTON_RECEIVER
                    );
            Log.d("SettingsObserver", "MEDIA_BUTTON_RECEIVER changed to "
                    + newReceiver);

            Log.d("SettingsObserver", "'" + newReceiver + "' == '"
                    + mMonitorService.mComponentName.flattenToString()
                    + "'");

            /*
             * Do not store the value on a self change, when it is our own
             * receiver, or when it is the receiver selector of the media
             * button router app.
             */
            if (!selfChange
                    && newReceiver != null
                    && !newReceiver.equals(mMonitorService.mComponentName
                    .flattenToString())
                    && !newReceiver
                    .equals("com.harleensahni.android.mbr/com.harleensahni.android.mbr.ReceiverSelector$1")) {
                // Store the now previous media button receiver
                PreferenceManager
                        .getDefaultSharedPreferences(
                                mMonitorService.getApplicationContext()
                        )
                        .edit()
                        .putString("last_media_button_receiver",
                                newReceiver
                        )
                        .commit();
                Log.d("SettingsObserver", "Set LAST_MEDIA_BUTTON_RECEIVER to" + newReceiver);

                // register ourself as the media button receiver again
                mMonitorService.registerMediaButtonReceiver();
            }
        }
    }
}
