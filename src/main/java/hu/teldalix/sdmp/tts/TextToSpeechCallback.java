package hu.teldalix.sdmp.tts;

/**
 * Callback implementation for textToSpeech functionality
 */
public abstract class TextToSpeechCallback {
    /**
     * Called when speaking starts, which can be after engine init, not when the request is queued.
     */
    protected abstract String getText();
}
