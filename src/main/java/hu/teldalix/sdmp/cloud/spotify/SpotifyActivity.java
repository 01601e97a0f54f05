/*
 * Callbacks fired when Spotify initialization or playlist collection completes.
 */
package hu.teldalix.sdmp.cloud.spotify;

public interface SpotifyActivity {
    public void onSpotifyInitialized();

    public void onPlaylistCollected();
}
