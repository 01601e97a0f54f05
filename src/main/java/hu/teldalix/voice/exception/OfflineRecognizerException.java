package hu.teldalix.voice.exception;

/**
 * Exception thrown when the offline speech recognizer throws an exception, occurs by the offline speech recognition module.
 */
public class OfflineRecognizerException extends RecognizerException {
    /**
     * The only constructor takes a message and no cause, so subclasses must pass a message.
     */
    public OfflineRecognizerException(String message) {
        super(message);
    }
}
