/*
 * Receives the map of collected playlists, keyed by playlist id.
 */
package hu.teldalix.sdmp.playlist;

import hu.teldalix.sdmp.util.PlayListWrapper;

import java.util.Map;

public interface PlaylistCallback {

	void onPlaylistCollected(Map<Long, PlayListWrapper> map);

}
