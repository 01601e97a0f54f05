/*
 * Plays playlist tracks by URL. selectAudio resets the inherited player, loads the track's URL as
 * the data source and prepares it asynchronously, starting it once prepared when autoStart is set.
 * A static helper reads a stream as UTF-8 text.
 */
package hu.teldalix.sdmp.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RadioPlaylistController extends PlaylistControler {

	public static final Uri URI = Uri.parse("content://com.google.android.music.MusicContent/playlists");

	public static final String[] PLAYLIST_PROJECTION = new String[] { "_id", "playlist_name", };

	public static final String[] MEMBERS_PROJECTION = new String[] { "title", "_id", "album_id", "artist", "audio_id", "audio_id" };

	public RadioPlaylistController(MainActivity activity) {
		super(activity);
	}

	@Override
	public void selectAudio(TrackWrapper trackWrapper, final boolean autoStart) {
		if (player == null) {
			createPlayer();
		}
		// A track whose URL is already loaded is left alone, so it is not restarted and
		// onTrackChange does not fire.
		if (trackWrapper != null && trackWrapper.getUrl() != null && trackWrapper.getUrl().equals(player.getDataSource())) {
			return;
		}
		context.onTrackChange(trackWrapper);

		// A null track or URL stops and resets the player, leaving it with no source.
		if (trackWrapper == null || trackWrapper.getUrl() == null) {
			player.stop();
			player.reset();
			return;
		}
		try {
			player.reset();
			player.setDataSource(trackWrapper.getUrl());
			if (autoStart) {
				player.start();
			}
			player.prepareAsynch(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (autoStart) {
						player.start();
					}
				} 
			});
		} catch (Exception e) {
			// Any failure is shown as a long toast with the exception message.
			Toast.makeText(context, "error:" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * read a stream and convert it to a string
	 * @param inputStream
	 * @return a string which is a content of inputStream
	 * @throws IOException
	 */
	public static String convertinputStreamToString(InputStream inputStream) throws IOException {
		// A null stream gives an empty string. Each line gets a trailing newline, so "a\r\nb"
		// becomes "a\nb\n". The stream is closed in the finally block even when reading fails.
		if (inputStream != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				inputStream.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}
}
