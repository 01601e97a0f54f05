/*
 * Owns every listener the activity needs and registers or unregisters them as one group. The
 * constructor wraps each listener, with its own register and unregister steps, in a
 * ReceiverWrapper keyed by ReceiverType. Each listener is hooked up through a different mechanism:
 * a context broadcast receiver, a media button registration, a phone state listener, an audio
 * focus request and a local broadcast receiver. registerReceivers and onDestroy run those steps
 * for all keys, and getReceiver gives callers the instance held inside a wrapper.
 */
package hu.teldalix.sdmp.listener;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class ReceiverContainer {
    public enum ReceiverType {
        RECEIVER_HEADSET_PLUGGED,
        RECEIVER_REMOTE_CONTROL,
        RECEIVER_INCOMING_CALL,
        RECEIVER_AUDIO_FOCUS,
        RECEIVER_NOTIFICATION
    }
    /**
     * Pairs a listener with its IntentFilter and leaves the register and unregister calls to each
     * anonymous subclass. The filter is null for listeners that are not registered through an
     * IntentFilter.
     */
    private abstract class ReceiverWrapper<R extends VcmpReceiver> {
        private R receiver;
        private IntentFilter filter;
        public ReceiverWrapper( R receiver, IntentFilter filter ) {
            this.receiver = receiver;
            this.filter = filter;
        }
        public R getReceiver() {
            return receiver;
        }
        public IntentFilter getFilter() {
            return filter;
        }
        public abstract void onRegister( Context context );
        public abstract void onUnregister( Context context );
    }
    private MainActivity context;

    /**
     * This is a HashMap, so registerReceivers and unregisterReceivers visit the types in hash
     * order, not in enum order.
     */
    private Map<ReceiverType, ReceiverWrapper> receivers = new HashMap<ReceiverType, ReceiverWrapper>();
    public ReceiverContainer( MainActivity context ) {
        this.context = context;

        final TelephonyManager telephonyManager = ( TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
        final AudioManager audioManager = ( AudioManager) context.getSystemService( Context.AUDIO_SERVICE );

        // Headset plugged receiver
        final IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Adapter-level actions are in the filter too, but HeadsetPluggedReceiver has no branch
        // for them, so they pass through without changing its state.
        headsetFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        headsetFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        receivers.put( ReceiverType.RECEIVER_HEADSET_PLUGGED, new ReceiverWrapper<HeadsetPluggedReceiver>( new HeadsetPluggedReceiver(), headsetFilter ) {
            @Override
            public void onRegister( Context context ) {
                // Registered on the MainActivity context, which HeadsetPluggedReceiver requires
                // before it acts on a broadcast.
                context.registerReceiver( getReceiver(), getFilter() );
            }
            @Override
            public void onUnregister( Context context ) {
                context.unregisterReceiver( getReceiver() );
            }
        } );
        // Remote control receiver
        final RemoteControlReceiver remoteControlReceiver = new RemoteControlReceiver();
        // RemoteControlReceiver reads the activity from a static field. The system delivers media
        // buttons to the component registered below rather than to this instance, so the activity
        // is set before any registration.
        RemoteControlReceiver.setActivity( context );
        final IntentFilter mediaButtonFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        receivers.put( ReceiverType.RECEIVER_REMOTE_CONTROL, new ReceiverWrapper<RemoteControlReceiver>( remoteControlReceiver, mediaButtonFilter ) {
            @Override
            public void onRegister( Context context ) {
                ComponentName remoteControlName = new ComponentName( context, RemoteControlReceiver.class );
                audioManager.registerMediaButtonEventReceiver( remoteControlName );
            }
            @Override
            public void onUnregister( Context context ) {
                ComponentName remoteControlName = new ComponentName( context, RemoteControlReceiver.class );
                audioManager.unregisterMediaButtonEventReceiver( remoteControlName );
            }
        } );
        // Receiver to manage incoming calls
        IncomingCallListener incomingCallListener = new IncomingCallListener( context );
        // Call state listening is switched off by listening again with LISTEN_NONE on the same
        // listener object.
        receivers.put( ReceiverType.RECEIVER_INCOMING_CALL, new ReceiverWrapper<IncomingCallListener>(incomingCallListener, null ) {
            @Override
            public void onRegister( Context context ) {
                telephonyManager.listen( getReceiver(), PhoneStateListener.LISTEN_CALL_STATE );
            }
            @Override
            public void onUnregister( Context context ) {
                telephonyManager.listen( getReceiver(), PhoneStateListener.LISTEN_NONE );
            }
        } );
        AudioFocusListener audioFocusListener = new AudioFocusListener( context );
        // Registering this entry requests full, lasting music focus; unregistering abandons it
        // with the same listener object.
        receivers.put( ReceiverType.RECEIVER_AUDIO_FOCUS, new ReceiverWrapper<AudioFocusListener>( audioFocusListener, null ) {
            @Override
            public void onRegister( Context context ) {
                audioManager.requestAudioFocus( getReceiver(),
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN );
            }
            @Override
            public void onUnregister( Context context ) {
                audioManager.abandonAudioFocus( getReceiver() );
            }
        } );
        final NotificationReceiver notificationReceiver = new NotificationReceiver( context );
        // Uses LocalBroadcastManager, so only in-process broadcasts with this action, such as
        // those sent by VcmpNotificationListener, reach the receiver.
        receivers.put( ReceiverType.RECEIVER_NOTIFICATION, new ReceiverWrapper<NotificationReceiver>(
                notificationReceiver, new IntentFilter( Constants.INTENT_NOTIFICATION_RECEIVED_ACTION ) ) {
            @Override
            public void onRegister( Context context ) {
                LocalBroadcastManager.getInstance( context ).registerReceiver( getReceiver(), getFilter() );
            }

            @Override
            public void onUnregister( Context context ) {
                LocalBroadcastManager.getInstance( context ).unregisterReceiver( getReceiver() );
            }
        } );
    }
    public void onDestroy() {
        unregisterReceivers();
    }
    public void registerReceivers() {
        // The array is sized from the key set, so it holds every mapped type once; this is the
        // only public way to register.
        registerReceivers( receivers.keySet().toArray( new ReceiverType[ receivers.keySet().size() ] ) );
    }
    private void registerReceivers( ReceiverType... receiverTypes ) {
        // A null array does nothing, and types without an entry in the map are skipped.
        if( receiverTypes == null ) return;
        for( ReceiverType receiverType : receiverTypes ) {
            if( receivers.containsKey( receiverType ) ) {
                receivers.get( receiverType ).onRegister( context );
            }
        }
    }
    /**
     * Reached only from onDestroy, which undoes every registration made by registerReceivers.
     */
    private void unregisterReceivers() {
        unregisterReceivers( receivers.keySet().toArray( new ReceiverType[ receivers.keySet().size() ] ) );
    }
    private void unregisterReceivers( ReceiverType... receiverTypes ) {
        if( receiverTypes == null ) return;
        for( ReceiverType receiverType : receiverTypes ) {
            if( receivers.containsKey( receiverType ) ) {
                receivers.get( receiverType ).onUnregister( context );
            }
        }
    }
    /**
     * Returns the wrapped listener cast to the type the caller asks for, or null when the type has
     * no entry.
     */
    public <T extends BroadcastReceiver> T getReceiver( ReceiverType receiverType ) {
        if( receivers.containsKey( receiverType ) ) {
            ReceiverWrapper wrapper = receivers.get( receiverType );
            return (T) wrapper.getReceiver();
        }
        return null;
    }
}
