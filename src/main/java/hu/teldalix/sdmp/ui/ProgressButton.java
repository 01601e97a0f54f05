/*
 * Microphone button that mirrors a speech recognizer's status. Each setStatus recolors the
 * background (red for error, green for listen, grey for stopped, yellow for ready) and updates the
 * text of an anchored tooltip. Every constructor sets STATUS_STOPPED, so the tooltip is created
 * and shown during construction. isListening is true only in STATUS_READY.
 */
package hu.teldalix.sdmp.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.WindowManager;

import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.util.Profile;
import hu.teldalix.voice.RecognizerStatus;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 *  Custom microphone button implementation. Realize all listening status and overlays.
 */
public class ProgressButton extends AppCompatImageButton {

    /**
     * Created by the first onStatusChange and reused for every later status.
     */
    Tooltip.TooltipView statusTooltip = null;
    private RecognizerStatus status;
    /**
     * The profile is stored and returned, but onProfileChange sets the same icon whatever the
     * profile is.
     */
    private Profile profile = Profile.MICROPHONE;
    AppCompatImageButton button;

    public ProgressButton(Context context) {
        super(context);
        setStatus(RecognizerStatus.STATUS_STOPPED);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStatus(RecognizerStatus.STATUS_STOPPED);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStatus(RecognizerStatus.STATUS_STOPPED);
    }

    /**
     * Set current status, important for colors
     * @param status
     */
    public void setStatus(RecognizerStatus status) {
        this.status = status;
        onStatusChange();
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
        onProfileChange();
    }

    public RecognizerStatus getStatus() {
        return status;
    }

    public void hideTooltip() {
        if (statusTooltip!=null) statusTooltip.hide();
    }

    public void showTooltip() {
        if (statusTooltip!=null) statusTooltip.show();
    }

    private void onStatusChange() {
        if (statusTooltip==null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // The tooltip is capped at 35% of the display width; for example, a 1080 px display
            // gives maxWidth 378.
            int width = wm.getDefaultDisplay().getWidth();
            statusTooltip = Tooltip.make(getContext(),
                    new Tooltip.Builder(101)
                            .anchor(this, Tooltip.Gravity.RIGHT)
                            .text(getContext().getString(R.string.tooltip_start_listening))
                            .maxWidth((int) (width * 0.35))
                            .withArrow(true)
                            .withOverlay(true)
                            .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                            .build()
            );
            statusTooltip.show();
        }
        // ERROR and STOPPED both show the start-listening hint. A status outside these four cases
        // leaves the background and text as they were.
        switch (status) {
            case STATUS_ERROR:
                setBackgroundResource(R.drawable.progress_red);
                statusTooltip.setText(getContext().getString(R.string.tooltip_start_listening));
                break;
            case STATUS_LISTEN:
                setBackgroundResource(R.drawable.progress_green);
                statusTooltip.setText(getContext().getString(R.string.tooltip_command));
                break;
            case STATUS_STOPPED:
                setBackgroundResource(R.drawable.progress_grey);
                statusTooltip.setText(getContext().getString(R.string.tooltip_start_listening));
                break;
            case STATUS_READY:
                setBackgroundResource(R.drawable.progress_yellow);
                statusTooltip.setText(getContext().getString(R.string.tooltip_interpreter));
                break;
            default:
        }
        // The microphone icon is set again after every status change, whatever the status.
        onProfileChange();
    }

    private void onProfileChange() {
        setImageResource(R.drawable.ic_voice_search);
    }

    public boolean isListening() {
        return status == RecognizerStatus.STATUS_READY;
    }

}
