/*
 * Spinner listing the playlists collected by PlaylistUtil, always headed by a placeholder entry
 * for a new playlist. refresh asks PlaylistUtil to collect playlists of the types chosen by
 * buildTypes, with this spinner as the callback. onPlaylistCollected stores the result, and
 * displayCollectedPlaylists rebuilds the adapter, selecting the entry equal to the last value
 * given to setSelectedPlaylist. A SpotifyActivity host is notified after each collection.
 */
package hu.teldalix.sdmp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import hu.teldalix.sdmp.BaseActivity;
import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.cloud.spotify.SpotifyActivity;
import hu.teldalix.sdmp.player.PlaylistType;
import hu.teldalix.sdmp.playlist.PlaylistCallback;
import hu.teldalix.sdmp.playlist.PlaylistUtil;
import hu.teldalix.sdmp.util.PlayListWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Spinner extension, managed playlist list, arbitrary order and contents.
 */
public class PlaylistSpinner extends Spinner implements PlaylistCallback {

    private PlayListWrapper selection;
    private ArrayAdapter<PlayListWrapper> dataAdapter;
    /**
     * Starts as an empty LinkedHashMap; initData replaces it with the map received, whose
     * iteration order sets the display order after the placeholder.
     */
    private Map<Long, PlayListWrapper> playLists = new LinkedHashMap<>();
    /**
     * Title for the placeholder, taken from the emptyTitle XML attribute. It is null when unset or
     * when the spinner is built from code, and then the newPlaylist string is used.
     */
    private String emptyTitle;
    private List<PlaylistType> types = new ArrayList<>();

    public PlaylistSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
        buildTypes();
    }

    public PlaylistSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
        buildTypes();
    }

    public PlaylistSpinner(Context context) {
        super(context);
        buildTypes();
    }

    private void buildTypes() {
        types.clear();
        // Only a MainActivity host also lists RADIO and REMOTE playlists, while every host lists
        // LOCAL ones.
        if(getContext() instanceof MainActivity) {
            types.add(PlaylistType.RADIO);
            types.add(PlaylistType.REMOTE);
        }
        types.add(PlaylistType.LOCAL);
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PlaylistSpinner, 0, 0);
        try {
            emptyTitle = a.getString(R.styleable.PlaylistSpinner_emptyTitle);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle();
        }
    }

    public void refresh() {
        new PlaylistUtil((BaseActivity) getContext()).collectPlayLists(types, this);
    }

    /**
     * Method to collect all available playlists
     */
    private void initData(Map<Long, PlayListWrapper> playLists) {
        // A null map starts another collection, which calls onPlaylistCollected again.
        if(playLists == null) {
            new PlaylistUtil((BaseActivity) getContext()).collectPlayLists(types, this);
        } else {
            this.playLists = playLists;
            displayCollectedPlaylists();
        }
    }

    public void displayCollectedPlaylists() {
        List<PlayListWrapper> list = new ArrayList<>();
        // Position 0 is always the placeholder with EMPTY_PLAYLIST_ID, so real playlists start at
        // position 1 and i starts there too.
        list.add(new PlayListWrapper(PlaylistUtil.EMPTY_PLAYLIST_ID, emptyTitle == null ? getResources().getString(R.string.newPlaylist) : emptyTitle, PlaylistType.LOCAL));
        int i=1;
        int index = 0;
        for (Map.Entry<Long, PlayListWrapper> entry : playLists.entrySet()) {
            list.add(entry.getValue());
            // If no entry equals selection, or selection is null, index stays 0 and the
            // placeholder is selected. A selection equal to the second collected playlist gives
            // index 2.
            if(entry.getValue().equals(selection)) {
                index =  i;
            }
            i++;
        }
        dataAdapter = new ArrayAdapter<PlayListWrapper>(getContext(), R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        setAdapter(dataAdapter);
        setSelection(index);
    }

    public void setSelectedPlaylist(PlayListWrapper selection) {
        this.selection = selection;
        displayCollectedPlaylists();
    }

    /**
     * Responder for collected playlists
     * @param playLists
     */
    @Override
    public void onPlaylistCollected(Map<Long, PlayListWrapper> playLists) {
        if (this.playLists != null) {
            this.playLists.clear();
        }
        if (dataAdapter != null) {
            dataAdapter.clear();
        }
        initData(playLists);
        // The SpotifyActivity host is told only after the spinner has been rebuilt, so it sees the
        // new entries.
        if(getContext() instanceof SpotifyActivity) {
            ((SpotifyActivity) getContext()).onPlaylistCollected();
        }
    }

}
