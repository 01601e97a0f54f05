/*
 * Reads out a posted notification through text-to-speech when a headset of any kind is connected.
 * onReceive builds one message from the category, ticker and text extras and queues it on the
 * Speech singleton. A progress listener tied to the message takes audio focus when speaking starts
 * and gives it back when speaking ends or fails.
 */
package hu.teldalix.sdmp.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.tts.SingletonUtteranceProgressListener;
import hu.teldalix.sdmp.tts.Speech;
import hu.teldalix.sdmp.tts.TextToSpeechCallback;
import hu.teldalix.sdmp.util.Environment;

public class NotificationReceiver extends BroadcastReceiver implements VcmpReceiver {
    private Context context;
    public NotificationReceiver( Context context ) {
        this.context = context;
    }
    @Override
    public void onReceive( final Context context, Intent intent ) {

        Environment environment = Environment.getInstance( context );

        // Without a connected headset the notification is dropped and nothing is spoken.
        if ( !environment.isAnyTypeOfHeadsetConnected() ) {
            return;
        }

        // These three keys match extras put by VcmpNotificationListener; its package and title
        // extras are not read here.
        String ticker = intent.getStringExtra("ticker");
        String text = intent.getStringExtra("text");
        String category = intent.getStringExtra("category");

        final StringBuilder message = new StringBuilder();

        message.append( context.getString( R.string.messages_notification_received, category, ticker ) );
        message.append( context.getString( R.string.messages_notification_message, text ) );

        final AudioManager am = ( AudioManager) context.getSystemService( Context.AUDIO_SERVICE );

        // The listener does nothing on focus changes. It exists so that requestAudioFocus and
        // abandonAudioFocus get the same object, which is how the system pairs the release with
        // the request.
        final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange( int focusChange ) {}
        };

        final SingletonUtteranceProgressListener progressListener = new SingletonUtteranceProgressListener( Speech.getInstance( context ) ) {

            @Override
            public void afterOnStart( String utteranceId ) {
                ( (AudioManager) context.getSystemService( Context.AUDIO_SERVICE ) ).requestAudioFocus(
                        focusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN );
            }

            @Override
            public void afterOnDone( String utteranceId ) {
                am.abandonAudioFocus( focusListener );
            }

            @Override
            public void afterOnError( String utteranceId ) {
                am.abandonAudioFocus( focusListener );
            }
        };

        // The message is already fully built when it is queued, so getText only returns the
        // finished string.
        Speech.getInstance( context ).textToQueue( new TextToSpeechCallback() {
            @Override
            protected String getText() {
                return message.toString();
            }
        }, progressListener );
    }
}
