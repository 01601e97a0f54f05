/*
 * Defines the playback operations a player must offer: setting a source by path or Uri, preparing
 * synchronously or asynchronously, starting, pausing, stopping, seeking, resetting and releasing.
 * It also declares track navigation and a readable data source. Callers can drive any
 * implementation through these methods without using MediaPlayer directly.
 */
package hu.teldalix.sdmp.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public abstract class AbstractMediaPlayer {

	public abstract void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

	public abstract void release();

	public abstract void next();

	public abstract void prev();

	public abstract int getAudioSessionId();

	public abstract String getDataSource();

	public abstract int getDuration();

	public abstract int getCurrentPosition();

	public abstract void seekTo(int msec);

	public abstract boolean isPlaying();

	public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

	public abstract void reset();

	public abstract void prepare() throws IOException;

	public abstract void start() throws IllegalStateException;

	public abstract void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

	public abstract void stop()	throws IllegalStateException;

	public abstract void pause() throws IllegalStateException;
	
	public abstract void prepareAsynch(MediaPlayer.OnPreparedListener listener) throws IOException;
	
}
