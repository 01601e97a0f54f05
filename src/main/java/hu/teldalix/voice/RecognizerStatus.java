/*
 * States the recognizers report through Recognizer.onStatusChanged to the worker.
 */
package hu.teldalix.voice;

public enum RecognizerStatus {

    STATUS_LISTEN,
    STATUS_ERROR,
    STATUS_STOPPED,
    STATUS_READY,
}
