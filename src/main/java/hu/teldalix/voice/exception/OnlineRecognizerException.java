package hu.teldalix.voice.exception;

/**
 * Exception thrown when the online speech recognizer throws an exception.
 */
public class OnlineRecognizerException extends RecognizerException {
    /**
     * Catching this type also catches NetworkErrorException, which extends it.
     */
    public OnlineRecognizerException(String message) {
        super(message);
    }
}
