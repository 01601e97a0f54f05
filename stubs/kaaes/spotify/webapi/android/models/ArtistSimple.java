// Stand-in for the Spotify web API (a web service, not reachable here): a model it returns.
package kaaes.spotify.webapi.android.models;

public class ArtistSimple {
    public String name;
}
