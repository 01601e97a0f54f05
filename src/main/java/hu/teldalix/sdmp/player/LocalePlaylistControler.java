/*
 * Loads and plays a selected track through the player inherited from PlaylistControler, creating
 * that player on first use. The activity is notified of each selection before any loading. A
 * missing track or URL stops and resets playback. Otherwise the track's Uri is preferred over its
 * URL, and the source is prepared synchronously and started only when autoStart is true.
 */
package hu.teldalix.sdmp.player;

import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.util.TrackWrapper;

public class LocalePlaylistControler extends PlaylistControler {

	/**
	 * Media store playlist location and the column lists for querying playlists and their members.
	 */
	public static final Uri URI  = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    public static final String[] PLAYLIST_PROJECTION = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA};
    public static final String[] MEMBERS_PROJECTION = { MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Playlists.Members.ARTIST, MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.DATA, MediaStore.Audio.Playlists.Members.ALBUM };
	
	public LocalePlaylistControler(MainActivity context) {
		super(context);
	}

    @Override
    public void selectAudio(TrackWrapper track, boolean autoStart) {
    	
    	if(player == null) {
    		createPlayer();
    	}
    	
    	// Notification happens before loading, so the activity sees the track even if preparing it
    	// fails.
    	context.onTrackChange(track);
    	
    	if(track == null || track.getUrl() == null) {
    		player.stop();
    		player.reset();
    	}else {
    		try {
    			player.reset();
    			
    			if(track.getUri() != null) {
    				player.setDataSource(context, track.getUri());
    			}else {
    				player.setDataSource(track.getUrl());
    			}

    			// prepare blocks the calling thread until the source is ready, which for a remote
    			// URL can include network access.
    			player.prepare();

    			if(autoStart) {
    				player.start();
    			}
    			
    		}catch(Exception excp) {
        		// Load failures end here: they are shown as a long toast and printed, never thrown
        		// to the caller.
        		Toast.makeText(context, "error:" + excp.getMessage(), Toast.LENGTH_LONG).show();
    			excp.printStackTrace();
    		}
    	}
    }
    
}
