// Stand-in for the pocketsphinx offline recognizer (native, a device): the recognizer's configuration.
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizerSetup {

    File acousticModel;
    File dictionary;
    float keywordThreshold;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        acousticModel = model;
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    public SpeechRecognizerSetup setKeywordThreshold(float threshold) {
        keywordThreshold = threshold;
        return this;
    }

    /**
     * Ignores every setting made; the real setup builds its native decoder from them.
     */
    public SpeechRecognizer getRecognizer() throws IOException {
        return new SpeechRecognizer();
    }
}
