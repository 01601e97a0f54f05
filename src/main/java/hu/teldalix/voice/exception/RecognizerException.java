package hu.teldalix.voice.exception;

/**
 * Basic class of recognizer exceptions.
 */
public class RecognizerException extends Exception {
    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public RecognizerException(String message) {
        super(message);
    }
}
