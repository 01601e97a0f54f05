/*
 * Forwards telephone call state to the activity. ReceiverContainer registers it for
 * LISTEN_CALL_STATE, and both the ringing and off-hook states call onIncomingCall, so one answered
 * call can trigger it twice, while the idle state never does.
 */
package hu.teldalix.sdmp.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import hu.teldalix.sdmp.MainActivity;

public class IncomingCallListener extends PhoneStateListener implements VcmpReceiver {
    private MainActivity context;
    public IncomingCallListener( MainActivity context ) {
        this.context = context;
    }
    @Override
    public void onCallStateChanged( int state, String incomingNumber ) {
        super.onCallStateChanged(state, incomingNumber);
        if( state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK ) {
            context.onIncomingCall();
        }
    }
}
