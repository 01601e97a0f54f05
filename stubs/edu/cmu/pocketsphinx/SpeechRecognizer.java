// Stand-in for the pocketsphinx offline recognizer (native, a device): it hears nothing by itself;
// hear(text) plays the part of the microphone for the recognizers that are listening.
package edu.cmu.pocketsphinx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeechRecognizer {

    private static final List<SpeechRecognizer> LISTENING = new CopyOnWriteArrayList<SpeechRecognizer>();

    private final List<RecognitionListener> listeners = new ArrayList<RecognitionListener>();
    private final Map<String, String> keyphrases = new HashMap<String, String>();
    /** The search being listened with, null when not listening. */
    private String searchName;
    private Hypothesis hypothesis;

    SpeechRecognizer() {
    }

    /**
     * Speech reaching the microphone: every listening recognizer whose key phrase search finds its
     * phrase in the text reports the phrase as a partial result to its listeners.
     */
    public static void hear(String speech) {
        for (SpeechRecognizer recognizer : LISTENING) {
            recognizer.spot(speech);
        }
    }

    private void spot(String speech) {
        String phrase = searchName == null ? null : keyphrases.get(searchName);
        if (phrase == null || !speech.toLowerCase().contains(phrase.toLowerCase())) {
            return;
        }
        hypothesis = new Hypothesis(phrase);
        for (RecognitionListener listener : new ArrayList<RecognitionListener>(listeners)) {
            listener.onPartialResult(hypothesis);
        }
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void addKeyphraseSearch(String name, String phrase) {
        keyphrases.put(name, phrase);
    }

    public boolean startListening(String searchName) {
        if (!keyphrases.containsKey(searchName)) {
            throw new IllegalArgumentException("No such search: " + searchName);
        }
        if (this.searchName != null) {
            return false;
        }
        this.searchName = searchName;
        hypothesis = null;
        LISTENING.add(this);
        return true;
    }

    /** Stops listening and hands the last result (or null) to the listeners. */
    public boolean stop() {
        if (searchName == null) {
            return false;
        }
        Hypothesis result = hypothesis;
        end();
        for (RecognitionListener listener : new ArrayList<RecognitionListener>(listeners)) {
            listener.onResult(result);
        }
        return true;
    }

    /** Stops listening without a result. */
    public boolean cancel() {
        if (searchName == null) {
            return false;
        }
        end();
        return true;
    }

    public void shutdown() {
        end();
    }

    private void end() {
        searchName = null;
        hypothesis = null;
        LISTENING.remove(this);
    }
}
