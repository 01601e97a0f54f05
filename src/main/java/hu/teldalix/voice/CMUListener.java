/*
 * Watches PocketSphinx wakeup-search results for the key phrase and hands control to the online
 * recognizer when it is heard. A partial hypothesis containing the phrase stops the offline
 * recognizer. A final result containing it asks the owning Recognizer to start the instant
 * recognizer. Errors are wrapped as OfflineRecognizerException and passed to
 * Recognizer.handleError.
 */
package hu.teldalix.voice;

import android.util.Log;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;

import hu.teldalix.voice.exception.OfflineRecognizerException;

/**
 * Wakeup listener for the offline recognizer. It watches the results for the key phrase.
 */
public class CMUListener implements RecognitionListener {
    private CMURecognizer recognizer;

    public CMUListener(CMURecognizer recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {

        if (hypothesis == null)
            return;

        String text = hypothesis.getHypstr();

        Log.d("recognizer", "###" + text);

        // This is a plain substring test on the lowercased hypothesis, so the phrase from
        // getKeyPhrase only matches if it is lowercase itself.
        if (text.toLowerCase().contains(recognizer.getKeyPhrase())) {
            recognizer.stop();
        }
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        if (hypothesis == null)
            return;

        String text = hypothesis.getHypstr();
        if (text.toLowerCase().contains(recognizer.getKeyPhrase())) {
            recognizer.getContext().startInstantRecognizer();
        }
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        recognizer.getContext().handleError(new OfflineRecognizerException(e.getMessage()));
    }

    @Override
    public void onTimeout() {

    }
}
