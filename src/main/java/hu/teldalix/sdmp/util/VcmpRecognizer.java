/*
 * Adapts the generic Recognizer to this app by supplying the fixed key phrase, a dictionary taken
 * from the chosen language, and the thresholds and continuous mode from Settings, all reached
 * through the worker's activity. The language is read once and cached in a field, so a later
 * setLanguage does not affect an existing instance. handleError turns each exception type into a
 * long toast. For an unsupported sample rate, it also saves continuous mode as off and sends an
 * analytics event with the device name and API level.
 */
package hu.teldalix.sdmp.util;

import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.VcmpApplication;
import hu.teldalix.voice.Recognizer;
import hu.teldalix.voice.RecognizerWorker;
import hu.teldalix.voice.exception.ContinuousListeningDisabledException;
import hu.teldalix.voice.exception.NetworkErrorException;
import hu.teldalix.voice.exception.RecognizerException;
import hu.teldalix.voice.exception.SampleRateNotSupportedExcetion;

public class VcmpRecognizer extends Recognizer {

    public static final String KEYPHRASE = "media player";
    /**
     * Stays null until getLanguage first runs, then holds that value.
     */
    private Lang lang;

    public VcmpRecognizer(RecognizerWorker worker) {
        super(worker);
    }

    @Override
    public String getDictionary() {
        return getLanguage().getDictionary();
    }

    @Override
    public String getKeyWord() {
        return KEYPHRASE;
    }

    @Override
    public int getThresholdHeadset() {
        // Both thresholds come from the keys for the cached language and default to 20 when none
        // has been saved.
        return Settings.getInstance(worker.getActivity()).getGlobalThresholdHeadset(getLanguage());
    }

    @Override
    public int getThresholdMicrophone() {
        return Settings.getInstance(worker.getActivity()).getGlobalThreshold(getLanguage());
    }

    @Override
    public boolean isContinuousListeningEnabled() {
        return Settings.getInstance(worker.getActivity()).isContinous();
    }

    @Override
    public void handleError(RecognizerException e) {
        if (e instanceof SampleRateNotSupportedExcetion) {
            // Saved with commit, so isContinuousListeningEnabled returns false from here on, even
            // after a restart.
            Settings.getInstance(worker.getActivity()).setContinous(false);
            Toast.makeText(getContext(), worker.getActivity().getString(R.string.message_16khz_not_supported), Toast.LENGTH_LONG).show();
            ((VcmpApplication) worker.getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("16Khz not supported")
                    .setAction("Device:" + AnalyticsExceptionParser.getDeviceName() + ", API level: " + Build.VERSION.SDK_INT)
                    .setLabel("Device:" + AnalyticsExceptionParser.getDeviceName() + ", API level: " + Build.VERSION.SDK_INT)
                    .build());
        } else if (e instanceof ContinuousListeningDisabledException) {
            Toast.makeText(getContext(), worker.getActivity().getString(R.string.message_continous_disabled), Toast.LENGTH_LONG).show();
        } else if (e instanceof NetworkErrorException) {
            Toast.makeText(worker.getActivity(), worker.getActivity().getString(R.string.message_network_unavailable), Toast.LENGTH_LONG).show();
        } else {
            // Any other RecognizerException shows its own message text.
            Toast.makeText(worker.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private Lang getLanguage() {
        if (lang == null) {
            lang = Settings.getInstance(worker.getActivity()).getLanguage();
        }
        return lang;
    }
}
