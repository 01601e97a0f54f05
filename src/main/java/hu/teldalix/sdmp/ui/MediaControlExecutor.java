/*
 * Supplies MediaControlView with the activity its buttons are looked up in, the player it queries
 * for play state, and the handler that receives each pressed button's Command.
 */
package hu.teldalix.sdmp.ui;

import android.view.View;

import hu.teldalix.sdmp.BaseActivity;
import hu.teldalix.sdmp.command.Command;
import hu.teldalix.sdmp.player.PlaylistControler;

/**
 * Interface for MediaControlView callbacks
 */
public interface MediaControlExecutor {
    BaseActivity getContext();
    PlaylistControler getPlayer();
    View findViewById(int id);
    void onControlButtonPressed(Command command);
}
