/*
 * Plays a playlist's tracks through a ContinousPlayer and exposes it to an Android
 * MediaController. selectPlaylist loads the members through PlaylistUtil into audios and builds a
 * fresh player and controller. It then hands the first track to the subclass's selectAudio and
 * chains each completion to the next track. currentTrackIndex is the shared cursor moved by the
 * next, previous, playTrack and setState paths; stepping forward wraps to 0 past the end, while
 * stepping back stops at 0. onPrepared dereferences mediaController, which is only assigned in
 * createPlayer, so createPlayer has to run first.
 */
package hu.teldalix.sdmp.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.MediaController;

import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.playlist.PlaylistUtil;
import hu.teldalix.sdmp.util.PlayListWrapper;
import hu.teldalix.sdmp.util.PlayerState;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class Player implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
	protected PlayListWrapper currentPlaylist;

	protected ContinousPlayer player;
	/**
	 * Index into audios of the selected track; collectTracks resets it to 0.
	 */
	int currentTrackIndex = 0;

	private List<TrackWrapper> audios = new ArrayList<TrackWrapper>();
	private Handler handler = new Handler();

	private MediaController mediaController;
	protected MainActivity context;

	private PlaylistUtil util;

	public Player(MainActivity context) {
		this.context = context;
		util = new PlaylistUtil(context);
	}

	/**
	 * Nulling the field after release makes every later null check skip the old instance;
	 * createPlayer relies on this before building a new one.
	 */
	public void cleanUp() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * The list is refilled in place, so the reference handed out by getAudios keeps seeing the
	 * current playlist.
	 */
	public void collectTracks(PlayListWrapper playlist) {
		audios.clear();
		currentTrackIndex = 0;
		audios.addAll(util.getPlaylistMembers(playlist));
	}

	/**
	 * Wraps at the end: with 3 tracks at index 2 the index becomes 3, get throws, and the index is
	 * reset to 0 so the first track is returned.
	 */
	private TrackWrapper getNextTrack() {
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
	 * Clamps rather than wraps: at index 0 it stays 0 and returns the first track again, and null
	 * comes back only for an empty list.
	 */
	private TrackWrapper getPrevTrack() {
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
	 * Jumps 10,000 ms ahead of the current position, e.g. 25,000 becomes 35,000.
	 */
	public void forward() {
		if (player != null) {
			seekTo(getCurrentPosition() + 10 * 1000);
		}

	}

	/**
	 * Goes back 10,000 ms but not below zero: 4,000 seeks to 0, and 25,000 seeks to 15,000.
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

	/**
	 * Always reports 0 buffered to the controller.
	 */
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
	 * Prepared callback: anchors the controller to the activity's visualize view, and tapping that
	 * view shows it again.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		View anchorView = context.getVisualizeView();
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(anchorView);
		anchorView.setClickable(true);
		anchorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaController.show();
			}
		});

		// The Handler is bound to the looper of the thread that built this object, so enabling and
		// showing the controller is deferred until after this callback returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mediaController.setEnabled(true);
				mediaController.show();
			}
		});
	}

	/**
	 * Null playlists and ids of 0 or below are ignored, and an empty playlist returns before any
	 * player is built. The completion listener keeps playback running by auto-starting the next
	 * track, which wraps back to the first track after the last.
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
		// Releases any previous player before replacing it, so the old instance is not left
		// holding its resources.
		cleanUp();
		player = new ContinousPlayer(context);
		// A partial wake lock keeps the CPU awake during playback while the screen is off.
		player.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnPreparedListener(this);
		mediaController = new MediaController(context);
		// MediaController takes the next listener first and the previous listener second.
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
	 * When player is null, the call throws a NullPointerException, which is caught, so the result
	 * is null rather than a state.
	 */
	public PlayerState getState() {
		try {
			int pos = player.getCurrentPosition();
			return new PlayerState(currentPlaylist, currentTrackIndex, pos, player.getDataSource(), player.isPlaying());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets the index one below the saved value so that getNextTrack lands on it: a saved 4 becomes
	 * 3 and then 4 again. A saved index past the end wraps to 0. The track is loaded without
	 * starting, then seeked to the saved position.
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
	 * Returns the live list, not a copy.
	 */
	public List<TrackWrapper> getAudios() {
		return audios;
	}

	/**
	 * Does nothing for null or for the track already selected; the catch covers an index that is
	 * out of range. Otherwise it finds the matching entries by equals, moves the cursor there and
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
