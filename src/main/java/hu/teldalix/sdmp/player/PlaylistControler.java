/*
 * Drives playlist playback like Player, but through an AbstractMediaPlayer created as a
 * LocalPlayer bound to this controller. A single MediaController is kept across playlists and
 * created lazily in either createPlayer or onPrepared. selectPlaylist loads the tracks, rebuilds
 * the player, loads the first track and links each completion to the next one. audios and the step
 * methods are protected so subclasses can drive navigation. getState still reports a snapshot when
 * no player exists, using position 0, a null URL and not playing.
 */
package hu.teldalix.sdmp.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;

import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.playlist.PlaylistUtil;
import hu.teldalix.sdmp.util.PlayListWrapper;
import hu.teldalix.sdmp.util.PlayerState;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaylistControler implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
	protected PlayListWrapper currentPlaylist;

	protected AbstractMediaPlayer player;
	/**
	 * Cursor into audios; collectTracks resets it to 0.
	 */
	int currentTrackIndex = 0;
	
	/**
	 * Protected so subclasses can read the loaded tracks directly.
	 */
	protected List<TrackWrapper> audios = new ArrayList<TrackWrapper>();
	private Handler handler = new Handler();

	private MediaController mediaController;
	protected MainActivity context;


	private PlaylistUtil util;

	public PlaylistControler(MainActivity context) {
		this.context = context;
		util = new PlaylistUtil(context);
	}

	public MainActivity getContext() {
		return context;
	}

	/**
	 * Nulling after release lets the null checks below skip a dead player.
	 */
	public void cleanUp() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Refills the same list object, so callers holding getAudios see the new playlist.
	 */
	public void collectTracks(PlayListWrapper playlist) {
		audios.clear();
		currentTrackIndex = 0;
		audios.addAll(util.getPlaylistMembers(playlist));
	}

	/**
	 * Steps forward and wraps: with 3 tracks, index 2 goes to 3, get throws, and the index falls
	 * back to 0, giving the first track. An empty list yields null.
	 */
	protected TrackWrapper getNextTrack() {
		currentTrackIndex++;
		try {
			return audios.get(currentTrackIndex);
		} catch (Exception e) {
			if (!audios.isEmpty()) {
				currentTrackIndex = 0;
				return audios.get(currentTrackIndex);
			} else {
				return null;
			}

		}
	}

	/**
	 * Steps back but stops at 0 instead of wrapping, so at the first track it returns the first
	 * track again.
	 */
	protected TrackWrapper getPrevTrack() {
		currentTrackIndex--;
		if (currentTrackIndex < 0) {
			currentTrackIndex = 0;
		}
		try {
			return audios.get(currentTrackIndex);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void start() {
		if (player != null) {
			player.start();
		}
		context.changePlayControlButtonState();
	}

	@Override
	public void pause() {
		if (player != null) {
			player.pause();
		}
		context.changePlayControlButtonState();
	}

	@Override
	public int getDuration() {
		if (player != null) {
			return player.getDuration();
		} else {
			return 0;
		}
	}

	@Override
	public int getCurrentPosition() {
		if (player != null) {
			return player.getCurrentPosition();
		} else {
			return 0;
		}

	}

	@Override
	public void seekTo(int msec) {
		if (player != null) {
			player.seekTo(msec);
		}
	}

	/**
	 * Seeks 10,000 ms past the current position, e.g. 5,000 becomes 15,000.
	 */
	public void forward() {
		if (player != null) {
			seekTo(getCurrentPosition() + 10 * 1000);
		}

	}

	/**
	 * Seeks back 10,000 ms, floored at 0: 7,000 goes to 0, and 30,000 goes to 20,000.
	 */
	public void rewind() {
		if (player != null) {
			if (getCurrentPosition() < 10 * 1000) {
				seekTo(0);
			} else {
				seekTo(getCurrentPosition() - 10 * 1000);
			}
		}
	}

	@Override
	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		if (player != null) {
			return player.getAudioSessionId();
		}
		return 0;
	}

	/**
	 * The null check lets this callback run even when createPlayer has not yet built the
	 * controller.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		View anchorView = context.getVisualizeView();
		if (mediaController == null) {
			mediaController = new MediaController(context);
		}
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(anchorView);
		anchorView.setClickable(true);
		
		anchorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaController.show();
			}
		});

		// Posting through the Handler defers enabling and showing the controller until after this
		// callback has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mediaController.setEnabled(true);
				mediaController.show();
			}
		});
	}

	/**
	 * Ignores null playlists and ids of 0 or below, and stops early for an empty playlist, keeping
	 * the existing player. The completion listener auto-starts the next track and wraps back to
	 * the first after the last.
	 */
	public void selectPlaylist(final PlayListWrapper playlist) {
		if (playlist != null && playlist.getId() > 0) {
			collectTracks(playlist);
			this.currentPlaylist = playlist;
			if (audios.isEmpty()) {
				return;
			}
			createPlayer();
			selectAudio(audios.get(currentTrackIndex), false);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					selectAudio(getNextTrack(), true);
				}
			});
		}
	}

	/**
	 * Create new player
	 */
	protected void createPlayer() {
		// The old player is released before a new LocalPlayer replaces it, and the controller is
		// reused if it already exists.
		if (player != null) {
			player.release();
		}
		player = null;
		player = new LocalPlayer(this);
		
		if (mediaController == null) {
			mediaController = new MediaController(context);
		}
		
		// The first listener is next and the second is previous, the order MediaController
		// expects.
		mediaController.setPrevNextListeners(new View.OnClickListener() {
			public void onClick(View v) {
				selectAudio(getNextTrack(), true);
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				selectAudio(getPrevTrack(), true);
			}
		});
	}

	/**
	 * 
	 * @param trackWrapper
	 * @param autoStart
	 *            - if true, selected track will start immediately
	 */
	public abstract void selectAudio(TrackWrapper trackWrapper, boolean autoStart);

	/**
	 * With no player, the defaults above are kept, so a saved state still records the playlist and
	 * index.
	 */
	public PlayerState getState() {
		try {
			String playedFileUrl=null;
			int pos=0;
			boolean playing=false;
			if (player != null){
				pos=player.getCurrentPosition();
				playedFileUrl=player.getDataSource();
				playing=player.isPlaying();
			}
			return new PlayerState(currentPlaylist, currentTrackIndex, pos, playedFileUrl, playing);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets the index one below the saved value because getNextTrack increments first: a saved 2
	 * becomes 1 and then 2. A saved 0 goes to -1 and then 0. The track is loaded paused, then
	 * seeked to the saved position.
	 */
	public void setState(PlayerState state) {
		if (state != null && state.getTrackIndex() != null && state.getPosition() != null) {
			currentTrackIndex = (state.getTrackIndex() - 1);
			selectAudio(getNextTrack(), false);
			seekTo(state.getPosition());
		}
	}

	public boolean isPlayling() {
		return player != null ? player.isPlaying() : false;
	}

	public void nextTrack() {
		selectAudio(getNextTrack(), true);
	}

	public void prevTrack() {
		selectAudio(getPrevTrack(), true);
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<TrackWrapper> getAudios() {
		return audios;
	}

	/**
	 * A null track, or the one already at the cursor, is ignored; the catch absorbs an
	 * out-of-range cursor. Otherwise every entry equal to the track moves the cursor there and
	 * starts playback.
	 */
	public void playTrack(TrackWrapper trackWrapper) {
		if (trackWrapper == null) {
			return;
		}
		try {
			if (trackWrapper.equals(audios.get(currentTrackIndex))) {
				return;
			}
		} catch (Exception e) {
		}
		for (int idx = 0; idx < audios.size(); idx++) {
			if (audios.get(idx).equals(trackWrapper)) {
				currentTrackIndex = idx;
				selectAudio(audios.get(idx), true);
			}
		}
	}

}
