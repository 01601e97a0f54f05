/*
 * Holds a mutable player snapshot: playlist, track index, playback position, data source and play
 * flag. With the no-arg constructor the boxed fields stay null and playing stays false, so readers
 * must handle null indexes and positions.
 */
package hu.teldalix.sdmp.util;

import hu.teldalix.sdmp.playlist.PlaylistUtil;

public class PlayerState {

    private PlayListWrapper playlist;
    private Integer trackIndex;
    private Integer position;
    private String dataSource;
    /**
     * Starts at PlaylistUtil.EMPTY_PLAYLIST_ID and is read only while no playlist is attached.
     */
    private Long playlistId = PlaylistUtil.EMPTY_PLAYLIST_ID;

    private boolean playing;
    public PlayerState(){

    }

    public PlayerState(PlayListWrapper playlist, Integer trackIndex, Integer position, String dataSource, boolean playing) {
        this.playlist = playlist;
        this.trackIndex = trackIndex;
        this.position = position;
        this.dataSource = dataSource;
        this.playing = playing;
    }

    public PlayListWrapper getPlaylist() {
        return playlist;
    }

    public void setPlaylist(PlayListWrapper playlist) {
        this.playlist = playlist;
    }

    public Integer getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(Integer trackIndex) {
        this.trackIndex = trackIndex;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Prefers the attached playlist's id, so setPlaylistId has no visible effect while a playlist
     * is set. For example, a playlist with id 5 and a stored id of 7 returns 5, and clearing the
     * playlist returns 7.
     */
    public Long getPlaylistId() {
        return playlist!=null ? playlist.getId() : playlistId;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
