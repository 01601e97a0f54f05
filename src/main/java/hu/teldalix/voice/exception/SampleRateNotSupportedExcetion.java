package hu.teldalix.voice.exception;

/**
 * Exception thrown when offline speech recognition module reports a sample rate error.
 */
public class SampleRateNotSupportedExcetion extends OfflineRecognizerException {
    /**
     * This is an offline error, so OfflineRecognizerException and RecognizerException handlers
     * also catch it.
     */
    public SampleRateNotSupportedExcetion(String message) {
        super(message);
    }
}
