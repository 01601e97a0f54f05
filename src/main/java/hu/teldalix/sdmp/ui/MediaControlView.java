/*
 * Looks up the previous, play and next buttons in the executor's activity and wires each click to
 * executor.onControlButtonPressed with PREVIOUS, PLAY or NEXT. The view does not observe the
 * player. The play button icon changes only when the owner calls changePlayControlButtonState,
 * which reads the player's state at that moment.
 */
package hu.teldalix.sdmp.ui;

import android.view.View;
import android.widget.ImageButton;

import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.command.Command;

/**
 * Class to represent basic controler buttons prev, play, next on player context
 */
public class MediaControlView {

    private MediaControlExecutor executor;
    private ImageButton controlPrev;
    private ImageButton controlPlay;
    private ImageButton controlNext;

    public MediaControlView(MediaControlExecutor executor) {
        this.executor = executor;
        // Control button previous
        controlPrev = (ImageButton) executor.getContext().findViewById(R.id.control_prev);
        controlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaControlView.this.executor.onControlButtonPressed(Command.PREVIOUS);
            }
        });
        // Control button play/pause
        controlPlay = (ImageButton) executor.getContext().findViewById(R.id.control_play);
        controlPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One PLAY command serves both play and pause, because the button sends no
                // separate pause command.
                MediaControlView.this.executor.onControlButtonPressed(Command.PLAY);
            };
        });
        // Control button next
        controlNext = (ImageButton) executor.getContext().findViewById(R.id.control_next);
        controlNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MediaControlView.this.executor.onControlButtonPressed(Command.NEXT);
            }
        });
    }

    public void changePlayControlButtonState() {
        // Play control button state change
        if (executor.getPlayer().isPlaying()) {
            controlPlay.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            controlPlay.setImageResource(android.R.drawable.ic_media_play);
        }
    }

}
