/*
 * Tracks whether a wired or Bluetooth audio headset is connected and switches the app's output
 * profile to match. onReceive turns each broadcast into the two flags plugged and bluetooth.
 * changeProfile then maps them to one Profile and pushes it to both the activity and the
 * Environment singleton, keeping the two in step. checkAlreadyConnected covers a Bluetooth link
 * made before the receiver was registered, since no connect broadcast arrives for that link.
 */
package hu.teldalix.sdmp.listener;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.util.Environment;
import hu.teldalix.sdmp.util.Profile;

public class HeadsetPluggedReceiver extends BroadcastReceiver implements VcmpReceiver {
    private static final String TAG = "HeadsetPluggedReceiver";

    /**
     * Both flags start false; if changeProfile ran with them unchanged, it would choose
     * Profile.MICROPHONE.
     */
    private boolean plugged = false;
    private boolean bluetooth = false;

    public boolean isBlueToothEnabled() {
        return bluetooth;
    }

    public boolean isPlugged() {
        return plugged;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {

        // changeProfile casts the context to MainActivity, so broadcasts delivered to any other
        // context are dropped here.
        if( !( context instanceof MainActivity ) ) {
            return;
        }

        String action = intent.getAction();

        // Wired plug events are ignored while Bluetooth A2DP audio is on, so a wired event cannot
        // overwrite the Bluetooth profile.
        if( action.equals( Intent.ACTION_HEADSET_PLUG ) && !isBluetoothA2dpOn( (MainActivity) context ) ) {

            // The extra is 1 for plugged and 0 for unplugged; a missing extra defaults to -1 and
            // is treated as unplugged.
            int state = intent.getIntExtra( "state", -1 );
            switch ( state ) {
                case 0:
                    plugged = false;
                    Log.d( TAG, "Headset is unplugged" );
                    break;
                case 1:
                    plugged = true;
                    Log.d( TAG, "Headset is plugged" );
                    break;
                default:
                    plugged = false;
                    Log.d( TAG, "I have no idea what the headset state is" );
            }

            bluetooth = false;

            changeProfile( context );

        } else if ( action.equals( BluetoothDevice.ACTION_ACL_CONNECTED ) && isAudioDevice( intent ) ) {

            plugged = true;
            bluetooth = true;

            changeProfile( context );

        } else if ( action.equals( BluetoothDevice.ACTION_ACL_DISCONNECTED ) && isAudioDevice( intent ) ) {

            plugged = false;
            bluetooth = false;

            changeProfile( context );

        } else if ( action.equals( BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED ) ) {

            // A missing state defaults to 0, which is STATE_DISCONNECTED. Intermediate states such
            // as connecting match neither branch and leave the flags unchanged.
            int state = intent.getIntExtra( BluetoothProfile.EXTRA_STATE, 0 );

            Log.d( TAG, "\nAction = " + action + "\nState = " + state );

            if ( state == BluetoothProfile.STATE_CONNECTED ) {

                plugged = true;
                bluetooth = true;

                Log.d( TAG, "Start count down" );
                changeProfile( context );

            } else if ( state == BluetoothProfile.STATE_DISCONNECTED ){

                plugged = false;
                bluetooth = false;

                Log.d( TAG, "Headset disconnected" );
                changeProfile( context );
            }
        }
    }

    /**
     * Bluetooth takes precedence over plugged: bluetooth true gives BLUETOOTH_HEADSET, otherwise
     * plugged true gives HEADSET, and neither gives MICROPHONE.
     */
    private void changeProfile( Context context ) {
        if ( bluetooth ) {
            ( (MainActivity) context).changeProfile( Profile.BLUETOOTH_HEADSET );
            Environment.getInstance( context ).setProfile( Profile.BLUETOOTH_HEADSET );
        } else {
            ( (MainActivity) context).changeProfile( plugged ? Profile.HEADSET : Profile.MICROPHONE );
            Environment.getInstance( context ).setProfile( plugged ? Profile.HEADSET : Profile.MICROPHONE );
        }
    }

    public void checkAlreadyConnected( MainActivity context ) {

        // When A2DP is off nothing is changed, so the flags and the current profile stay as they
        // were.
        if( isBluetoothA2dpOn( context ) ) {

            plugged = true;
            bluetooth = true;

            Log.d( TAG, "BT already connected at startup time." );

            changeProfile( context );
        }
    }

    /**
     * A connection of a device that is not an audio device, such as a watch, leaves the profile.
     */
    private boolean isAudioDevice( Intent intent ) {
        BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
        BluetoothClass deviceClass = device.getBluetoothClass();
        // A null device class counts as not audio.
        return deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
    }

    private boolean isBluetoothA2dpOn( MainActivity context ) {
        AudioManager audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
        return audioManager.isBluetoothA2dpOn();
    }
}
