/*
 * Extends MediaPlayer with a second, looping player built from a bundled raw clip. The clip starts
 * whenever this player pauses or stops, and is paused when this player starts. The path passed to
 * setDataSource(String) is remembered for getDataSource. release stops and frees the clip before
 * releasing this player.
 */
package hu.teldalix.sdmp.player;

import android.content.Context;
import android.media.MediaPlayer;

import hu.teldalix.sdmp.R;

import java.io.IOException;

public class ContinousPlayer extends MediaPlayer {

    private MediaPlayer silentPlayer;
    /**
     * Read by start, pause and stop; the constructor sets it to true, so the clip is used from the
     * start.
     */
    private boolean silentPlayerPrepared = false;
    private String dataSource;
    
    public ContinousPlayer(Context context) {
        // MediaPlayer.create returns null when the clip cannot be loaded, in which case the calls
        // below throw.
        silentPlayer = MediaPlayer.create(context, R.raw.workaround_1min);
        silentPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false marks the error as unhandled, so MediaPlayer goes on to its
				// completion callback.
				return false;
			}
		});
        silentPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                silentPlayerPrepared = true;
                silentPlayer.setLooping(true);
            }
        });
        // MediaPlayer.create returns the clip already prepared, so no prepared event follows.
        // Until silentPlayerPrepared is set, pause and stop leave the silent clip idle.
        silentPlayerPrepared = true;
        silentPlayer.setLooping(true);
    }

    @Override
    public void release() {
        if (silentPlayer != null) {
            // isLooping is checked as well, so a looping clip that is currently paused is also
            // stopped before release.
            if (silentPlayer.isPlaying() || silentPlayer.isLooping()) {
                silentPlayer.stop();
            }
            silentPlayer.release();
            silentPlayer = null;
        }
        // The clip is freed first, so it does not keep playing once this player is released.
        super.release();
    }

    @Override
    public void start() throws IllegalStateException {
    	// The clip is paused rather than stopped, because a stopped MediaPlayer must be prepared
    	// again before pause or stop could restart it.
    	if(silentPlayerPrepared && silentPlayer.isPlaying()) {
    		silentPlayer.pause();
    	}
        super.start();
    }
    
    @Override
    public void pause() throws IllegalStateException {
        // If super.pause throws, the clip is not started.
        super.pause();
        if(silentPlayerPrepared) {
        	silentPlayer.start();
        }
    }
    
    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        if(silentPlayerPrepared) {
        	silentPlayer.start();
        }
    }

	/**
	 * Only this overload records the path; sources set through other overloads leave getDataSource
	 * unchanged.
	 */
	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(path);
		this.dataSource = path;
	}
	
	public String getDataSource() {
		return dataSource;
	}
}
