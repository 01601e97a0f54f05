/*
 * Routes media button presses to the activity set through setActivity. With Bluetooth enabled, the
 * play, pause, next and previous keys drive playback; otherwise only the headset hook key acts.
 * The back key exits in either mode.
 */
package hu.teldalix.sdmp.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.command.Command;

/**
 * Remote control receiver responsible for routing media button key codes
 * to the main activity.
 * <p/>
 * Will respond only to {@link KeyEvent#ACTION_DOWN}.
 */
public class RemoteControlReceiver extends BroadcastReceiver implements VcmpReceiver {
    private static MainActivity activity;
    public static void setActivity( MainActivity activity ) {
        RemoteControlReceiver.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Until ReceiverContainer sets the activity, every press is ignored.
        if( activity == null ) return;

        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // Each press delivers a down event and an up event; acting only on ACTION_DOWN runs each
        // command once per press.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        int keycode = event.getKeyCode();

        if( activity.isBlueToothEnabled() ) {
            switch ( keycode ) {
                // Play (126) and pause (127) both send Command.PLAY, so either key on a Bluetooth
                // device gives the same command.
                case Utils.KEYCODE_MEDIA_PLAY:
                case Utils.KEYCODE_MEDIA_PAUSE:
                    activity.onControlButtonPressed( Command.PLAY );
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    activity.getPlayer().nextTrack();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    activity.getPlayer().prevTrack();
                    break;
            }
        } else {
            if( keycode == KeyEvent.KEYCODE_HEADSETHOOK ) {
                activity.onHeadsetPressed();
            }
        }

        // Checked after the mode branch, so the back key exits whether or not Bluetooth is
        // enabled.
        if( keycode == KeyEvent.KEYCODE_BACK ) {
            activity.exit( true );
        }
    }
}
