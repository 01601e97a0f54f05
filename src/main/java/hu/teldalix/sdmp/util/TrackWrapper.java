package hu.teldalix.sdmp.util;

import android.net.Uri;

/**
 * A track of any source. A track opened from a file also has a content Uri, which the player
 * prefers to the url.
 */
public class TrackWrapper {

    private Long id;
    private String artist;
    private String title;
    private String url;
    private String album;
    private Uri uri;
    private String spotifyAlbumArt;

    public TrackWrapper(Long id, String artist, String title, String url, String album) {
        this.id = id;
        this.artist = artist;
        this.title = title;
        this.url = url;
        this.album = album;
    }

    public Long getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * The album image url that Spotify gave for the track.
     */
    public void setSpotifyAlbumArt(String spotifyAlbumArt) {
        this.spotifyAlbumArt = spotifyAlbumArt;
    }

    /**
     * Tracks are equal by id, so a playlist member read again equals the listed track.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackWrapper that = (TrackWrapper) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * "artist - title", as the lists show it; spoken track names and the search are matched
     * against it.
     */
    @Override
    public String toString() {
        return artist + " - " + title;
    }
}
