package hu.teldalix.sdmp.tts;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * Singleton, Text To Speech (TTS) implementation.
 */
public class Speech {

    private Context context;
    private TextToSpeech tts;
    private boolean progress;
    private static Speech INSTANCE;

    /**
     * Only the first context passed is kept; later calls ignore their argument and return the same
     * instance.
     */
    public static Speech getInstance(Context context) {
        if(INSTANCE==null) {
            INSTANCE = new Speech(context);
        }
        return INSTANCE;
    }

    private Speech(Context context) {
        this.context = context;
    }

    public void setInprogress(boolean progress) {
        this.progress = progress;
    }

    public boolean isInprogress() {
        return progress;
    }

    /**
     * Speaks the callback text with an empty UtteranceProgressListener.
     * @param callback
     */
    public void textToQueue(TextToSpeechCallback callback) {
        textToQueue(callback, null);
    }

    /**
     * Speaks the text supplied by the callback, unless an utterance is already in progress.
     * The TTS engine is created on first use.
     * @param callback supplies the text string to speak
     * @param listener progress listener, an empty one is used when null
     */
    public void textToQueue(TextToSpeechCallback callback, SingletonUtteranceProgressListener listener) {
        // While an utterance is in progress the new request is dropped, not queued.
        if (isInprogress()) return;
        if (listener == null) {
            listener =  new SingletonUtteranceProgressListener(this) {
                @Override
                public void afterOnStart(String utteranceId) {
                }

                @Override
                public void afterOnDone(String utteranceId) {
                }

                @Override
                public void afterOnError(String utteranceId) {
                }
            };
        }
        // Just in case the TTS has been destroyed by release()
        if (tts == null) {
            // A final copy is needed because listener is reassigned above and the init callback
            // runs later.
            final SingletonUtteranceProgressListener finalListener = listener;
            tts = new TextToSpeech(context,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                        if (status != TextToSpeech.ERROR) {
                            // Fall back to US english when the default language is not supported.
                            int result = tts.isLanguageAvailable(Locale.getDefault());
                            // The language changes only on LANG_NOT_SUPPORTED; any other result
                            // keeps the engine's own choice.
                            if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                tts.setLanguage(Locale.US);
                            }
                            // Text is spoken only after a successful init; on ERROR nothing is
                            // spoken and no listener method fires.
                            sayText(callback.getText(), finalListener);
                        } else {
                            // The failed engine is dropped, so the next request builds a new one.
                            release();
                        }
                    }
        });
        } else {
            sayText(callback.getText(), listener);
        }
    }


    /**
     * Every call uses the same utterance id and QUEUE_FLUSH, so new text cuts off whatever is
     * still speaking. Exceptions are only printed.
     */
    public void sayText(String text, UtteranceProgressListener listener) {
        try {
            	tts.setOnUtteranceProgressListener(listener);
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
					// This is for API < 21
					HashMap<String, String> map = new HashMap<>();
					// Before API 21 the utterance id is passed through the params map under the
					// utteranceId key.
					map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
				} else {
					// For API >= 21
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "UniqueID");
				}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this method when you've done with Text To Speech
     */
    public void release(){
        // After release, the next textToQueue call builds a new engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }
}
