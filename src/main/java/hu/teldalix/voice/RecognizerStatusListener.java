package hu.teldalix.voice;

/**
 * Callback for receiving each recognizer status change.
 */
public interface RecognizerStatusListener {

    public void onStatusChanged(RecognizerStatus status);
}
