package hu.teldalix.sdmp.util;

import hu.teldalix.sdmp.player.PlaylistType;

/**
 * A playlist of any source. RADIO and REMOTE playlists carry a stream url (the station url, or the
 * Spotify playlist id).
 */
public class PlayListWrapper {

    private Long id;
    private String name;
    private PlaylistType type;
    private String streamUrl;

    public PlayListWrapper(Long id, String name, PlaylistType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PlaylistType getType() {
        return type;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Two wrappers are the same playlist when id and type match, so a station and a local
     * playlist with the same row id differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayListWrapper that = (PlayListWrapper) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    /**
     * The name, as the spinners show it.
     */
    @Override
    public String toString() {
        return name;
    }
}
