/*
 * Checked exception carrying only a message; catching OnlineRecognizerException or
 * RecognizerException also catches it.
 */
package hu.teldalix.voice.exception;

public class NetworkErrorException extends OnlineRecognizerException {
    public NetworkErrorException(String message) {
        super(message);
    }
}
