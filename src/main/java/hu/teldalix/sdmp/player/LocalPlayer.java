/*
 * Implements AbstractMediaPlayer by delegating to an internal MediaPlayer, while a second, looping
 * player built from a bundled raw clip fills the gaps. The clip starts when playback pauses or
 * stops, and is paused when playback starts. The internal player holds a partial wake lock while
 * playing. Its prepared events go to the PlaylistControler given at construction until
 * prepareAsynch installs another listener. Each call that reaches the internal player first checks
 * it for null, and the getters return 0 or false when it is absent; next and prev do nothing.
 */
package hu.teldalix.sdmp.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import hu.teldalix.sdmp.R;

import java.io.IOException;

public class LocalPlayer extends AbstractMediaPlayer {

    private MediaPlayer silentPlayer, player;
    private boolean silentPlayerPrepared = false;
    /**
     * Updated by both setDataSource overloads, even when the player is null, and not cleared by
     * reset.
     */
    private String dataSource;

    public LocalPlayer(final PlaylistControler controler) {
    	
        // MediaPlayer.create returns null when the clip cannot be loaded, in which case the calls
        // below throw.
        silentPlayer = MediaPlayer.create(controler.getContext(), R.raw.workaround_1min);
        silentPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false marks the error as unhandled, so MediaPlayer goes on to its
				// completion callback.
				return false;
			}
		});
        // Until silentPlayerPrepared is set, pause and stop do not start the clip.
        silentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                silentPlayerPrepared = true;
                silentPlayer.setLooping(true);
            }
        });
        // MediaPlayer.create returns the clip already prepared, so no prepared event follows.
        silentPlayerPrepared = true;
        silentPlayer.setLooping(true);
        
        player = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback with the screen off;
        // setWakeMode needs the WAKE_LOCK permission to take effect.
        player.setWakeMode(controler.getContext().getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Same unhandled-error result as the clip, so a playback error leads on to the
				// completion listener.
				return false;
			}
		});
        // The controller receives prepared events until prepareAsynch replaces it.
        player.setOnPreparedListener(controler);
    }

    @Override
    public void release() {
        // No other method may be called after release: silentPlayer becomes null while
        // silentPlayerPrepared stays true, and player is released but keeps its reference.
        if (silentPlayer != null) {
            if (silentPlayer.isPlaying() || silentPlayer.isLooping()) {
            	silentPlayer.stop();
            }
            silentPlayer.release();
            silentPlayer = null;
        }
        if(player != null) {
        	player.release();
        }
    }

    @Override
    public void start() throws IllegalStateException {
    	// The clip is paused rather than stopped, because a stopped MediaPlayer must be prepared
    	// again before pause or stop could restart it.
    	if(silentPlayerPrepared && silentPlayer.isPlaying()) {
    		silentPlayer.pause();
    	}
        if(player != null) {
        	player.start();
        }
    }
    
    @Override
    public void pause() throws IllegalStateException {
        // If player.pause throws, the clip is not started.
        if(player != null) {
        	player.pause();
        }
        if(silentPlayerPrepared) {
        	silentPlayer.start();
        }
    }
    
    @Override
    public void stop() throws IllegalStateException {
        // After stop, the internal player needs prepare or prepareAsynch before it can start
        // again.
        if(player != null) {
        	player.stop();
        }
        if(silentPlayerPrepared) {
        	silentPlayer.start();
        }
    }

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		if(player != null) {
			player.setDataSource(path);
		}
		this.dataSource = path;
	}
	
	@Override
	public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		if(player != null) {
			player.setDataSource(context,uri);
		}
		// Stored as the URI's string form, so getDataSource returns text for both overloads.
		this.dataSource = uri.toString();
	}
	
	@Override
	public int getAudioSessionId() {
		if(player != null) {
			return player.getAudioSessionId();
		}
		return 0;
	}
	
	@Override
	public String getDataSource() {
		return this.dataSource;
	}

	@Override
	public int getDuration() {
    	if(player != null) {
    		return player.getDuration();
    	}
		return 0;
	}

    @Override
    public int getCurrentPosition() {
    	if(player != null) {
    		return player.getCurrentPosition();
    	}
    	return 0;
    }

    @Override
    public void seekTo(int msec) {
    	if(player != null) {
    		// Positions are in milliseconds, matching getCurrentPosition and getDuration.
    		player.seekTo(msec);
    	}
	}

    @Override
    public boolean isPlaying() {
    	if(player != null) {
    		return player.isPlaying();
    	}
    	return false;
    }

	@Override
	public void next() {
	}

	@Override
	public void prev() {
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    	if(player != null) {
    		player.setOnCompletionListener(listener);
    	}
	}

	@Override
	public void reset() {
    	// Returns the player to its idle state, so a new source must be set; the recorded
    	// dataSource is kept.
    	if(player != null) {
    		player.reset();
    	}
	}

	@Override
	public void prepare() throws IOException {
    	if(player != null) {
    		player.prepare();
    	}
	}

	@Override
	public void prepareAsynch(MediaPlayer.OnPreparedListener listener) throws IOException {
    	if(player != null) {
    		// The listener is set before prepareAsync so the prepared event cannot be missed, and
    		// it replaces the controller for all later preparations.
    		player.setOnPreparedListener(listener);
    		player.prepareAsync();
    	}
	}
}
