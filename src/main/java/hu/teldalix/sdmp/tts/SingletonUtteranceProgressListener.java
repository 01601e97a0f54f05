/*
 * Relays text-to-speech progress callbacks to a shared Speech object: onStart sets its in-progress
 * flag, and onDone and onError clear it, before each hands the utterance id to a subclass hook.
 * Speech.textToQueue reads that flag to skip new requests while one is being spoken.
 */
package hu.teldalix.sdmp.tts;

import android.speech.tts.UtteranceProgressListener;

/**
 * Singleton UtteranceProgressListener implementation.
 * Encapsules work with Speech object for progress monitoring.
 */
public abstract class SingletonUtteranceProgressListener extends UtteranceProgressListener {
    Speech speech;

    public SingletonUtteranceProgressListener(Speech speech) {
        this.speech = speech;
    }

    @Override
    public void onStart(String utteranceId) {
        speech.setInprogress(true);
        afterOnStart(utteranceId);
    }

    @Override
    public void onDone(String utteranceId) {
        speech.setInprogress(false);
        afterOnDone(utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        // An error clears the flag too; otherwise textToQueue would keep returning early for every
        // later request.
        speech.setInprogress(false);
        afterOnError(utteranceId);
    }

    public abstract void afterOnStart(String utteranceId);

    public abstract void afterOnDone(String utteranceId);

    public abstract void afterOnError(String utteranceId);
}
