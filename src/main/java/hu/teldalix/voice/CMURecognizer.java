/*
 * Runs a PocketSphinx keyword-spotting recognizer that listens for the wakeup phrase. Construction
 * checks whether the microphone accepts 16 kHz mono 16-bit PCM and caches the answer in a static
 * flag. When the model files are already known, start builds the recognizer directly. Otherwise it
 * first copies the bundled assets on a background task and finishes on the main thread.
 * setupRecognizer attaches a CMUListener and registers the wakeup search, and listenKeyWord
 * reports READY and starts listening. An IllegalStateException during setup is reported as an
 * unsupported sample rate, and any other failure as an offline recognizer error.
 */
package hu.teldalix.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import hu.teldalix.voice.exception.OfflineRecognizerException;
import hu.teldalix.voice.exception.SampleRateNotSupportedExcetion;

import java.io.File;

/**
 * This class represents the offline recognizer.
 * It is based on the PocketSphinx SpeechRecognizer.
 */
public class CMURecognizer {

    /**
     * Probe result shared by every instance; it stays null until the first constructor runs.
     */
    public static Boolean _16KHZ_SUPPORTED;

    private Recognizer context;

    /**
     * Both stay null until the asset copy in start succeeds; once both are set, later start calls
     * skip the background copy and set up at once.
     */
    File acousticModel;
    File dictionary;

    public static final String KWS_SEARCH = "wakeup";
    public static final int DEFAULT_SAMPLE_RATE = 16000;

    private SpeechRecognizer recognizer;

    public CMURecognizer(Recognizer context) {
        this.context = context;

        if (_16KHZ_SUPPORTED == null)
            _16KHZ_SUPPORTED = is16KSampleRateSupported();

        // This probes the microphone again on every construction, apart from the cached flag, and
        // only reports the error; whether to start is decided by the cached flag below.
        if (!is16KSampleRateSupported())
            context.handleError(new SampleRateNotSupportedExcetion(""));

        if (_16KHZ_SUPPORTED)
            start();
    }

    /**
     * Check if a specific sample rate is supported.
     *
     * @param initialSampleRate the sample rate in Hz
     * @return True if it is supported
     */
    boolean validSampleRate(int initialSampleRate) {
        AudioRecord recorder = null;
        try {
            // For an unsupported rate, getMinBufferSize returns a negative error code, and the
            // AudioRecord constructor then throws IllegalArgumentException, which maps to false
            // here.
            int bufferSize = AudioRecord.getMinBufferSize(
                    initialSampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    initialSampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
        } catch (IllegalArgumentException e) {
            return false;
        } finally {
            // Releasing in finally frees the probe recorder on both outcomes, so the microphone is
            // free for PocketSphinx afterwards.
            if (recorder != null) {
                recorder.release();
            }
        }
        return true;
    }

    /**
     * Check if sample rate of 16K is supported.
     */
    boolean is16KSampleRateSupported() {

        int[] requestedSampleRates = new int[]{DEFAULT_SAMPLE_RATE};

        for (int sampleRate : requestedSampleRates) {

            if (validSampleRate(sampleRate))  return true;
        }
        return false;
    }

    public String getKeyPhrase()  {
        return context.getKeyWord();
    }

    public Recognizer getContext() {
        return context;
    }

    /* Initialization */

    public void start() {

        // Taken on restarts after a successful first setup: setup runs synchronously here because
        // the asset files are already on disk.
        if(acousticModel != null && dictionary != null) {

            try {

                setupRecognizer();
                listenKeyWord();

            } catch (Exception e){

                // An IllegalStateException from setup or startListening is treated as the audio
                // format being refused by the device.
                if(e instanceof IllegalStateException) {
                    context.handleError(new SampleRateNotSupportedExcetion(""));
                } else {
                    context.handleError(new OfflineRecognizerException(e.getMessage()));
                }
            }

        } else {

            // doInBackground runs off the main thread, so the asset copy does not block the UI;
            // onPostExecute runs on the main thread, where errors are reported and listening
            // starts.
            new AsyncTask<Void, Void, Exception>() {

                @Override
                protected Exception doInBackground(Void... params) {

                    try {

                        Assets assets = new Assets(context.getContext());
                        File assetDir = assets.syncAssets();

                        acousticModel = new File(assetDir, "en-us-ptm");
                        // The dictionary file name comes from the Recognizer subclass, while the
                        // acoustic model directory name is fixed.
                        dictionary = new File(assetDir, context.getDictionary());

                        setupRecognizer();
                    } catch (Exception e) {

                        return e;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Exception result) {

                    if (result != null && result instanceof IllegalStateException) {
                        context.handleError(new SampleRateNotSupportedExcetion(""));
                    } else if (result != null) {
                        context.handleError(new OfflineRecognizerException(result.getMessage()));
                    } else {
                        listenKeyWord();
                    }
                }
            }.execute();
        }
    }

    public void onDestroy() {

        if (recognizer != null) {

            stop();
        }
    }

    private int getThreshold() {
        if(context.isHeadsetPlugged())
            return context.getThresholdHeadset();
        else
            return context.getThresholdMicrophone();
    }

    private void setupRecognizer() throws Exception {

        // The integer setting becomes a negative power of ten. For example, 20 gives "1e-20",
        // which is 1e-20f. A negative setting gives a string such as "1e--5", which throws
        // NumberFormatException and is reported as an offline error.
        float threshold = Float.parseFloat("1e-" + getThreshold());
        recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(acousticModel)
                .setDictionary(dictionary)
                .setKeywordThreshold(threshold)
                .getRecognizer();

        recognizer.addListener(new CMUListener(this));
        // The search is registered under KWS_SEARCH, the same name that listenKeyWord passes to
        // startListening.
        recognizer.addKeyphraseSearch(KWS_SEARCH, context.getKeyWord());
    }

    /**
     * This needs setupRecognizer to have run, because recognizer is dereferenced without a check.
     * After shutdown the instance cannot be reused, and the next start builds a new one through
     * setupRecognizer.
     */
    public void stop() {

        recognizer.stop();
        recognizer.cancel();

        try {
            recognizer.shutdown();
        } catch (Exception e) {
            // Do nothing.
        }
    }

    private void listenKeyWord() {

        // READY is reported before startListening; a failure of startListening is then reported
        // as an offline recognizer error.
        context.onStatusChanged(RecognizerStatus.STATUS_READY);

        try {
            recognizer.startListening(KWS_SEARCH);
        } catch (Exception e) {

            e.printStackTrace();
            context.handleError(new OfflineRecognizerException(e.getMessage()));
        }
    }
}
