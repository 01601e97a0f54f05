/*
 * Host that Recognizer delegates to for the activity, headset and network state, status updates
 * and recognized commands.
 */
package hu.teldalix.voice;

import android.app.Activity;

import java.util.List;

public interface RecognizerWorker {

    public void onStatusChanged(RecognizerStatus status);

    public boolean isHeadsetPlugged();

    public Activity getActivity();

    public void processCommand(List<String> commands);

    public boolean isNetworkAvailable();
}
