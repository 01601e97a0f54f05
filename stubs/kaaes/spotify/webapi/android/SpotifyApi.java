// Stand-in for the Spotify web API client (a web service, not reachable here): holds the token.
package kaaes.spotify.webapi.android;

public class SpotifyApi {

    private final SpotifyService service = new SpotifyService();

    public void setAccessToken(String accessToken) {
        service.accessToken = accessToken;
    }

    public SpotifyService getService() {
        return service;
    }
}
