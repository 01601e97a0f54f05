/*
 * Reacts to audio focus changes for the activity passed in. ReceiverContainer hands it to
 * requestAudioFocus, and only a regained full focus calls back into the activity.
 */
package hu.teldalix.sdmp.listener;

import android.media.AudioManager;

import hu.teldalix.sdmp.MainActivity;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener, VcmpReceiver {
    private MainActivity context;
    public AudioFocusListener( MainActivity context ) {
        this.context = context;
    }
    @Override
    public void onAudioFocusChange( int focusChange ) {
        // Transient gains and every kind of loss fall into empty cases, so nothing in the activity
        // is called for them.
        switch( focusChange ) {
            case AudioManager.AUDIOFOCUS_GAIN:
                context.startIfWasStartedBeforeChange();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }
}
