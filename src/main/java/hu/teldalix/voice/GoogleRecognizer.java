/*
 * Drives the platform android.speech.SpeechRecognizer for a single command after the wakeup
 * phrase. Each start rebuilds the recognition intent from the current network state, creates the
 * platform recognizer if none exists, and begins listening. The inner listener reports LISTEN when
 * the service is ready. It stops listening early once a partial result has a candidate longer than
 * three characters. On final results it destroys the platform recognizer before handing the
 * candidates to Recognizer.processCommand. Any error restarts the offline wakeup recognizer.
 */
package hu.teldalix.voice;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import hu.teldalix.voice.exception.NetworkErrorException;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class represents the online recognizer.
 * It is based on the Android SpeechRecognizer service.
 */
public class GoogleRecognizer {

    /**
     * Null before the first listen and after destroy; listen creates a fresh instance when it is
     * null.
     */
    private SpeechRecognizer recognizer;
    private SpeechRecognitionListener listener;
    private Recognizer context;

    private Intent intent;

    public GoogleRecognizer(Recognizer context) {

        this.context = context;
        initIntent();
    }

    private void initIntent() {

        /* Without network, fall back to offline US English recognition. */
        boolean online = context.isNetworkAvailable();
        // getLanguage gives only a language code such as "hu" or "en", while the offline case uses
        // the full tag "en-US".
        String locale = Locale.getDefault().getLanguage();
        if(!online)
            locale = "en-US";

        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getContext().getPackageName());
        // Partial results are requested only online; they drive the early stop in
        // onPartialResults.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, online);
        intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, !online);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);
        intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{locale});

        // A new listener is made on every call, but an existing platform recognizer keeps the
        // listener it was created with, because setRecognitionListener is called only on creation.
        listener = new SpeechRecognitionListener();
    }

    private void listen() {

        initIntent();

        if(recognizer == null) {

            recognizer = SpeechRecognizer.createSpeechRecognizer(context.getContext());
            recognizer.setRecognitionListener(listener);

        }

        recognizer.startListening(intent);

    }

    public void destroy() {
        if(recognizer != null) {

            try {
                recognizer.destroy();
                // The field is cleared only when destroy returns normally; if destroy throws, the
                // old instance stays and listen reuses it.
                recognizer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {

        listen();
    }

    public void stop() {

        destroy();
    }

    /**
     * The Google recognizer listener.
     */
    protected class SpeechRecognitionListener implements RecognitionListener
    {
        @Override
        public void onReadyForSpeech(Bundle params) {

            context.onStatusChanged(RecognizerStatus.STATUS_LISTEN);
        }

        @Override
        public void onBeginningOfSpeech()
        {
            System.out.println("onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB)
        {

        }

        @Override
        public void onBufferReceived(byte[] buffer)
        {

            System.out.println("onBufferReceived");
        }

        @Override
        public void onEndOfSpeech()
        {

            System.out.println("onEndOfSpeech");
        }

        @Override
        public void onError(int error)
        {
            // The offline recognizer is restarted first; its start path calls stopGoogle, which
            // destroys this platform recognizer.
            context.startRecognizer();

            // Beyond the restart, only network and server errors are reported; codes such as
            // no-match or speech timeout pass silently.
            switch(error) {
                case SpeechRecognizer.ERROR_NETWORK: // 2
                case SpeechRecognizer.ERROR_SERVER: // 4
                    context.handleError(new NetworkErrorException(""));
                    break;
                default:
            }
        }

        @Override
        public void onResults(Bundle results)
        {

            System.out.println("onResults");
            ArrayList<String> commands = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (commands != null && !commands.isEmpty()) {
                // Destroying before processCommand releases the platform recognizer, so the next
                // start creates a new one.
                destroy();
                context.processCommand(commands);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults)
        {

            System.out.println("onPartialResults");
            ArrayList<String> commands= partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (commands != null && !commands.isEmpty()) {

                // For example, with partials ["ok", "turn"], "turn" has four characters and sets
                // isOk; stopListening then asks the service to finish and deliver onResults.
                boolean isOk = false;
                for(String command : commands) {
                    if(command != null && command.length() > 3)
                        isOk = true;
                }

                if(isOk)
                    recognizer.stopListening();
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params)
        {

            System.out.println("onEvent");
        }
    }
}
