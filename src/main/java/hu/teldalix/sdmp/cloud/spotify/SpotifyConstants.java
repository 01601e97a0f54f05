/*
 * Holds fixed Spotify settings (client id, redirect URI and activity request code), read through
 * static getters with no setters.
 */
package hu.teldalix.sdmp.cloud.spotify;

public class SpotifyConstants {
    private static String SPOTIFY_CLIENT_ID = "";

    private static String SPOTIFY_REDIRECT_URI = "vcmp://spotifycallback";
    private static int SPOTIFY_REQUEST_CODE = 1977;

    public static int getSpotifyRequestCode() {
        return SPOTIFY_REQUEST_CODE;
    }

    public static String getSpotifyClientId() {
        return SPOTIFY_CLIENT_ID;
    }

    public static String getSpotifyRedirectUri() {
        return SPOTIFY_REDIRECT_URI;
    }

}
