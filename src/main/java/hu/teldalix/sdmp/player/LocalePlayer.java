/*
 * Plays a chosen track with the player inherited from Player, creating that player on first use
 * and reporting every selection to the activity before loading. A null track, or one without a
 * URL, stops and resets playback. Otherwise the player is reset, given the track's Uri when
 * present or else its URL, prepared synchronously and started when autoStart is set.
 */
package hu.teldalix.sdmp.player;

import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.util.TrackWrapper;

public class LocalePlayer extends Player {

	/**
	 * Media store playlist location and the column lists for querying playlists and their members.
	 */
	public static final Uri URI  = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    public static final String[] PLAYLIST_PROJECTION = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA};
    public static final String[] MEMBERS_PROJECTION = { MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Playlists.Members.ARTIST, MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.DATA, MediaStore.Audio.Playlists.Members.ALBUM };
	
	public LocalePlayer(MainActivity context) {
		super(context);
	}

    @Override
    public void selectAudio(TrackWrapper track, boolean autoStart) {
    	
    	if(player == null) {
    		createPlayer();
    	}
    	
    	// The activity is told about the track even when it is null or later fails to load.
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
        		// Load errors are not rethrown; the message is shown in a long toast, and the
        		// player may be left unprepared.
        		Toast.makeText(context, "error:" + excp.getMessage(), Toast.LENGTH_LONG).show();
    			excp.printStackTrace();
    		}
    	}
    }
    
}
