// Stand-in for the Spotify web API (a web service, not reachable here): a model it returns.
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class AlbumSimple {
    public String name;
    public List<Image> images;
}
