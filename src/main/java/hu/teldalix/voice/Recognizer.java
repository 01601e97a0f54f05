/*
 * Switches between the offline wakeup recognizer and the online command recognizer, stopping one
 * before starting the other. Status, headset, network and command calls are forwarded to the
 * RecognizerWorker. Subclasses supply the key word, dictionary, thresholds, the
 * continuous-listening flag and error handling.
 */
package hu.teldalix.voice;

import android.content.Context;

import hu.teldalix.voice.exception.ContinuousListeningDisabledException;
import hu.teldalix.voice.exception.RecognizerException;

import java.util.List;

public abstract class Recognizer {

    /**
     * Created lazily on the first startRecognizer, because its constructor already starts
     * listening.
     */
    private CMURecognizer cmuRecognizer;
    private GoogleRecognizer googleRecognizer;

    protected RecognizerWorker worker;

    public Recognizer(RecognizerWorker worker) {

        this.worker = worker;
        // The online recognizer is built at once; its constructor reads network state and the
        // package name through this object.
        googleRecognizer = new GoogleRecognizer(this);
    }

    public Context getContext() {

        return worker.getActivity();
    }

    public void onStatusChanged(RecognizerStatus status) {

        worker.onStatusChanged(status);
    }

    public boolean isHeadsetPlugged() {
        return worker.isHeadsetPlugged();
    }

    public void processCommand(List<String> commands) {

        worker.processCommand(commands);
    }

    public void destroy() {

        if(cmuRecognizer != null)
            cmuRecognizer.onDestroy();

        if(googleRecognizer != null)
            googleRecognizer.destroy();
    }

    public void startInstantRecognizer() {

        startGoogle();

    }

    public void startRecognizer() {

        startCmu();
    }

    public void stopRecognizer() {

        stopCmu();
    }

    private void startCmu() {

        stopGoogle();

        if(isContinuousListeningEnabled()) {

            // The first call constructs, which starts listening; later calls restart the existing
            // instance, whose model files are already known.
            if (cmuRecognizer == null)
                cmuRecognizer = new CMURecognizer(this);
            else
                cmuRecognizer.start();
        } else {

            // With continuous listening off, nothing is started; the error and READY are reported
            // instead.
            handleError(new ContinuousListeningDisabledException(""));
            onStatusChanged(RecognizerStatus.STATUS_READY);
        }
    }

    private void startGoogle() {

        stopCmu();
        googleRecognizer.start();
    }

    private void stopGoogle() {

        try {

            googleRecognizer.stop();
        } catch (Exception e) {
            // Do nothing.
        }
    }

    private void stopCmu() {

        try {

            if(cmuRecognizer != null)
                cmuRecognizer.onDestroy();

            // STOPPED is reported even if no offline recognizer was ever created.
            onStatusChanged(RecognizerStatus.STATUS_STOPPED);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public boolean isNetworkAvailable() {
        return worker.isNetworkAvailable();
    }

    public abstract boolean isContinuousListeningEnabled();
    public abstract int getThresholdHeadset();
    public abstract int getThresholdMicrophone();
    public abstract String getKeyWord();
    public abstract String getDictionary();
    public abstract void handleError(RecognizerException e);
}
