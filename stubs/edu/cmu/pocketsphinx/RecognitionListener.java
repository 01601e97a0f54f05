// Stand-in for the pocketsphinx offline recognizer (native, a device): the callbacks of a recognizer.
package edu.cmu.pocketsphinx;

public interface RecognitionListener {

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    /** Called while listening, whenever the current search has recognized something. */
    void onPartialResult(Hypothesis hypothesis);

    /** Called when listening stops, with the last recognized text or null. */
    void onResult(Hypothesis hypothesis);

    void onError(Exception e);

    void onTimeout();
}
