// Stand-in for the Spotify web API (a web service, not reachable here): a model it returns.
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Track {
    public String id;
    public String name;
    public String uri;
    public AlbumSimple album;
    public List<ArtistSimple> artists;
}
