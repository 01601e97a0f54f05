// Stand-in for the Spotify web API (a web service, not reachable here): every request fails, as a
// request without a network would.
package kaaes.spotify.webapi.android;

import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.UserPrivate;

public class SpotifyService {

    String accessToken;

    SpotifyService() {
    }

    public UserPrivate getMe() {
        throw unreachable();
    }

    public Pager<PlaylistSimple> getPlaylists(String userId) {
        throw unreachable();
    }

    public Pager<PlaylistTrack> getPlaylistTracks(String userId, String playlistId) {
        throw unreachable();
    }

    private static RuntimeException unreachable() {
        return new IllegalStateException("The Spotify web service is not reachable here");
    }
}
