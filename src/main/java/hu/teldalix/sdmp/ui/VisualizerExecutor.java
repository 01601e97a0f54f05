/*
 * Lists the callbacks VisualizerView needs from its host: the player, view lookup, the host
 * activity, play-button state and the notification widget.
 */
package hu.teldalix.sdmp.ui;

import android.view.View;

import hu.teldalix.sdmp.BaseActivity;
import hu.teldalix.sdmp.player.PlaylistControler;

public interface VisualizerExecutor {
    void changePlayControlButtonState();

    PlaylistControler getPlayer();

    void updateNotificationWidget(boolean stop);

    View findViewById(int resId);

    BaseActivity getContext();
}
