package hu.teldalix.sdmp.playlist;

import hu.teldalix.sdmp.cloud.spotify.SpotifyProduct;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide Spotify state: whether the source is on, the access token, the user and the tracks
 * read for each Spotify playlist. getInstance creates it lazily without locking.
 */
public class SpotifyDataHolder {

    private static SpotifyDataHolder INSTANCE;

    public static SpotifyDataHolder getInstance() {
        if (INSTANCE == null) INSTANCE = new SpotifyDataHolder();
        return INSTANCE;
    }

    private boolean enabled = false;
    /**
     * Null until a Spotify sign-in gives one; without it no Spotify playlist is read.
     */
    private String token;
    private String userId;
    private SpotifyProduct product;
    private Map<Long, List<TrackWrapper>> tracks = new HashMap<Long, List<TrackWrapper>>();

    private SpotifyDataHolder() {}

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public SpotifyProduct getProduct() {
        return product;
    }

    public void setProduct(SpotifyProduct product) {
        this.product = product;
    }

    /**
     * The tracks stored for the playlist id, or an empty list when none were read.
     */
    public List<TrackWrapper> getTracks(Long playlistId) {
        List<TrackWrapper> list = tracks.get(playlistId);
        return list != null ? list : new ArrayList<TrackWrapper>();
    }

    public void setTracks(Long playlistId, List<TrackWrapper> list) {
        tracks.put(playlistId, list);
    }
}
