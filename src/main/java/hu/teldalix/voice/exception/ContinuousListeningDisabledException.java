/*
 * Checked exception that only passes its message upward, so handlers for offline-recognizer errors
 * also catch it.
 */
package hu.teldalix.voice.exception;

public class ContinuousListeningDisabledException extends OfflineRecognizerException {
    public ContinuousListeningDisabledException(String message) {
        super(message);
    }
}
