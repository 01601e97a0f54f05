/*
 * Runs a voice-controlled media player screen. Recognized phrases reach processCommand, which
 * tries the standard commands of CommandProcessor first, then playlist names, then track titles.
 * It logs each result to the history view and stops listening after 10 counted commands unless
 * features are unlocked. Picking a playlist replaces the playback controller with a local or radio
 * one. Track changes refresh the track spinner, the visualizer and the notification service.
 * playerState holds a restore target, filled from Settings on a fresh start or from the saved
 * Bundle on recreation, and onPlaylistCollected applies it once the playlists are loaded. Spoken
 * helpers cover the time, a delayed time announcement, calling a contact, a danger email, speed
 * and the torch.
 */
package hu.teldalix.sdmp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lazylist.ImageLoader;
import com.facebook.FacebookException;
import com.facebook.share.widget.LikeView;

import hu.teldalix.sdmp.cloud.spotify.SpotifyActivity;
import hu.teldalix.sdmp.command.Command;
import hu.teldalix.sdmp.command.CommandExecutor;
import hu.teldalix.sdmp.command.CommandProcessor;
import hu.teldalix.sdmp.command.CommandResponse;
import hu.teldalix.sdmp.communication.MailSentHandler;
import hu.teldalix.sdmp.communication.OAuth2Authenticator;
import hu.teldalix.sdmp.listener.HeadsetPluggedReceiver;
import hu.teldalix.sdmp.listener.ReceiverContainer;
import hu.teldalix.sdmp.location.CLocation;
import hu.teldalix.sdmp.location.IntervalValue;
import hu.teldalix.sdmp.location.LocationExecutor;
import hu.teldalix.sdmp.location.LocationHandler;
import hu.teldalix.sdmp.location.Speed;
import hu.teldalix.sdmp.player.LocalePlaylistControler;
import hu.teldalix.sdmp.player.PlaylistControler;
import hu.teldalix.sdmp.player.RadioPlaylistController;
import hu.teldalix.sdmp.playlist.SpotifyDataHolder;
import hu.teldalix.sdmp.tts.SingletonUtteranceProgressListener;
import hu.teldalix.sdmp.tts.Speech;
import hu.teldalix.sdmp.tts.TextToSpeechCallback;
import hu.teldalix.sdmp.ui.MediaControlExecutor;
import hu.teldalix.sdmp.ui.MediaControlView;
import hu.teldalix.sdmp.ui.PlaylistSpinner;
import hu.teldalix.sdmp.ui.ProgressButton;
import hu.teldalix.sdmp.ui.TrackSpinner;
import hu.teldalix.sdmp.ui.VisualizerExecutor;
import hu.teldalix.sdmp.ui.VisualizerView;
import hu.teldalix.sdmp.util.Constants;
import hu.teldalix.sdmp.util.ContactUtil;
import hu.teldalix.sdmp.util.Environment;
import hu.teldalix.sdmp.util.NotificationWrapper;
import hu.teldalix.sdmp.util.PlayListWrapper;
import hu.teldalix.sdmp.util.PlayerState;
import hu.teldalix.sdmp.util.Profile;
import hu.teldalix.sdmp.util.Settings;
import hu.teldalix.sdmp.util.TrackWrapper;
import hu.teldalix.sdmp.util.VcmpRecognizer;
import hu.teldalix.sdmp.util.VisualizerViewEnum;
import hu.teldalix.voice.Recognizer;
import hu.teldalix.voice.RecognizerStatus;
import hu.teldalix.voice.RecognizerStatusListener;
import hu.teldalix.voice.RecognizerWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Every collaborator built in onCreate (command processor, location handler, visualizer, media
 * control view, recognizer, receiver container) receives this activity and calls back into it
 * through these interfaces.
 */
public class MainActivity extends BaseActivity
        implements
        RecognizerStatusListener,
        SpotifyActivity,
        LocationExecutor,
        CommandExecutor,
        VisualizerExecutor,
        MediaControlExecutor,
        RecognizerWorker {

    /**
     * Shows the command log with the newest entry first, and serves as the anchor for every
     * Snackbar.
     */
    public TextView history;
    /**
     * The current playback controller. It stays null until a playlist is selected, and
     * selectPlaylist replaces it with a new instance each time the playlist changes.
     */
    private PlaylistControler player;
    /**
     * Lists the playlists. Its selection listener and the voice commands both switch playlists
     * through selectPlaylist.
     */
    PlaylistSpinner spinner;

    private LocationHandler locationHandler;

    private Recognizer recognizer;
    private ProgressButton progress;
    private TextView remaining;
    private VisualizerView visualizer;

    private CommandProcessor commandProcessor;

    private ReceiverContainer receiverContainer;

    private AudioManager audioManager;

    /**
     * Holds a file waiting to be played. onFileSelected sets it and onPlaylistCollected plays it
     * and clears it.
     */
    TrackWrapper fileItem = null;
    /**
     * Where the opened file starts playing.
     */
    private int filePosition;

    private MediaControlView mediaControl;
    TrackSpinner trackSpinner;
    /**
     * Holds the playlist last chosen through selectPlaylist, plus a pending restore target
     * (playlist id, track index, position, playing flag, data source) that onPlaylistCollected
     * applies.
     */
    PlayerState playerState;
    /**
     * Set only when an incoming call paused playback, so startIfWasStartedBeforeChange resumes
     * only in that case and only once.
     */
    boolean needRestartAfterIncommingCall = false;
    /**
     * Non-null exactly while the torch is on. lightCommand opens and releases it, and cleanUp
     * releases it too.
     */
    private Camera cam = null;
    /**
     * Takes speed samples from location updates and reports which interval a sample falls in.
     */
    Speed speed = new Speed(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before the Bundle is read below, because the saved command count is restored
        // into it.
        commandProcessor = new CommandProcessor(this);
        playerState = new PlayerState();
        ImageLoader.getInstance().init(this.getApplicationContext());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Keeps the count of processed commands across recreation, so the free quota cannot be
        // reset by rotating the screen.
        if (savedInstanceState != null) {
            commandProcessor.setProcessedCommandCount(savedInstanceState.getInt(Constants.STATE_PROCESSED));

        }

        // Receivers are registered this early because the headset receiver is queried further
        // down, after the recognizer is created.
        receiverContainer = new ReceiverContainer(this);
        receiverContainer.registerReceivers();

        Environment.getInstance(this);
        locationHandler = new LocationHandler(this);
        progress = (ProgressButton) findViewById(R.id.progress);
        // A tap toggles listening through progressButtonListener.
        progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressButtonListener();

            }
        });
        remaining = (TextView) findViewById(R.id.counter);

        visualizer = new VisualizerView(this);
        spinner = (PlaylistSpinner) findViewById(R.id.spinner1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the playlist that playerState already holds is ignored, so the
                // controller is not rebuilt and playback is not interrupted.
                PlayListWrapper select = (PlayListWrapper) parent.getItemAtPosition(position);
                if (select != null && playerState.getPlaylist() != null) {
                    if (select.equals(playerState.getPlaylist()) == true) {
                        return;
                    }
                }
                selectPlaylist(select);
                refreshTracks();
                // Online playlist types get a warning that they use network traffic.
                if (select.getType().isOnline()) {
                    Snackbar.make(getSnackbarAnchor(), getString(R.string.message_network_traffic), Snackbar.LENGTH_LONG).show();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        trackSpinner = (TrackSpinner) findViewById(R.id.trackSpinner);
        trackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                       // A selection event for the track that is already
                                                       // current does nothing, for example when the list is
                                                       // refreshed with that track selected, so the track
                                                       // is not restarted.
                                                       if (player != null) {
                                                           PlayerState state = player.getState();
                                                           if (state != null && state.getTrackIndex() == position) {
                                                               return;
                                                           }
                                                       }
                                                       TrackWrapper audioItem = (TrackWrapper) parent.getItemAtPosition(position);
                                                       // Plays the chosen track, then syncs the play/pause
                                                       // button with the new state.
                                                       player.playTrack(audioItem);
                                                       changePlayControlButtonState();
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> parent) {

                                                   }
                                               }
        );

        mediaControl = new MediaControlView(this);

        history = (TextView) findViewById(R.id.history);
        Intent intent = getIntent();
        String action = intent.getAction();
        // The last run's Settings are loaded only on a fresh start that was not opened with a
        // file. Recreation restores from the Bundle instead, and a VIEW intent plays the given
        // file.
        if (savedInstanceState == null && !Intent.ACTION_VIEW.equals(action)) {
            restorePreviousRunState();
        }

        // Created after the views so that status callbacks can reach the progress button.
        recognizer = new VcmpRecognizer(this);
        ((HeadsetPluggedReceiver) receiverContainer.getReceiver(ReceiverContainer.ReceiverType.RECEIVER_HEADSET_PLUGGED)).checkAlreadyConnected(this);

        // A file opened from another app is only recorded here, at position 0. The intent is then
        // replaced with MAIN, so later reads of getIntent in this instance do not see the file.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            onFileSelected(data, 0);
            setIntent(new Intent(Intent.ACTION_MAIN));
        }
        // Playlists are loaded from afterPermissionsGranted, not from onCreate. With every
        // permission already granted it runs at once, so the spinner and an opened file must exist.
        getVcmpApplication().getPermissionManager().requestPermissions(this);
        // likeButton
        LikeView likeView = (LikeView) findViewById(R.id.likeView);
        // Styles the like button and points it at the app's store page. Errors are only printed.
        likeView.setLikeViewStyle(LikeView.Style.STANDARD);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.BOTTOM);
        likeView.setObjectIdAndType("https://play.google.com/store/apps/details?id=hu.teldalix.sdmp", LikeView.ObjectType.PAGE);
        likeView.setOnErrorListener(new LikeView.OnErrorListener() {
            @Override
            public void onError(FacebookException e) {
                System.out.println(e.getMessage());
            }
        });
        // Recognition cannot work without the audio permission, so the user is warned right away.
        if (getVcmpApplication().hasPermission(Manifest.permission.RECORD_AUDIO) == false) {
            Snackbar.make(getSnackbarAnchor(), "The microphone is unreachable!", Snackbar.LENGTH_LONG).show();
        }

        progress.hideTooltip();
    }

    @Override
    public void afterPermissionsGranted() {
        // Loading playlists waits for this callback, which is why onCreate never loads them
        // itself.
        getPlaylists();
    }

    /**
     * Copies the cloud-service flag from Settings. When it is disabled the playlist spinner is
     * refreshed at once; when it is enabled nothing is refreshed here, and the refresh happens
     * only when onSpotifyInitialized is called.
     */
    private void getPlaylists() {
        SpotifyDataHolder.getInstance().setEnabled(Settings.getInstance(this).isSpotifyActive());
        if (SpotifyDataHolder.getInstance().isEnabled() == false) {
            onSpotifyInitialized();
        }
    }

    @Override
    public void stepTrack(Command cmd) {
        if (cmd == Command.NEXT) {
            player.nextTrack();
        } else if (cmd == Command.PREVIOUS) {
            player.prevTrack();
        }
    }

    @Override
    public void onControlButtonPressed(Command cmd) {
        if (player == null) return;
        switch (cmd) {
            case PREVIOUS:
                player.prevTrack();
                break;
            case REWIND:
                player.rewind();
                break;
            case FORWARD:
                player.forward();
                break;
            case PLAY:
            case PAUSE:
            case STOP:
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }

                updateNotificationWidget(false);
                break;
            case NEXT:
                player.nextTrack();
                break;
            default:
        }

    }

    /**
     * Undoes the pause made by onIncomingCall, and clears the flag first so a second call does
     * nothing.
     */
    public void startIfWasStartedBeforeChange() {
        if (needRestartAfterIncommingCall) {
            needRestartAfterIncommingCall = false;
            onControlButtonPressed(Command.PLAY);
        }
    }

    /**
     * Because playing is checked first, the PLAY toggle pauses here. The flag records that
     * playback should resume after the call.
     */
    public void onIncomingCall() {
        if (player != null && player.isPlaying()) {
            needRestartAfterIncommingCall = true;
            onControlButtonPressed(Command.PLAY);
        }
    }

    /**
     * Passes null as the selected track, so the refreshed list has no track chosen.
     */
    private void refreshTracks() {
        trackSpinner.refresh(player.getAudios(), null);
    }

    @Override
    protected void interstitialAdHandler() {
        recognizer.startRecognizer();
        setRemainingText(false);
        if (progress.getProfile() == Profile.MICROPHONE) {
            final Snackbar sb = Snackbar.make(getSnackbarAnchor(), getString(R.string.messages_not_in_michrophone_mode), Snackbar.LENGTH_INDEFINITE);
            TextView sbView = (TextView) sb.getView().findViewById(R.id.snackbar_text);
            sbView.setMaxLines(4);
            sb.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sb.dismiss();
                }
            });
            sb.show();
        }
    }

    /**
     * With clean true only the prefix is shown. Otherwise it appends ": UNL" when features are
     * unlocked, or the remaining count, for example "Remain: 7".
     */
    private void setRemainingText(boolean clean) {
        String prefix = getString(R.string.title_remain);
        String text = clean != true ? prefix + ": " + (isFeaturesUnlocked() ? "UNL" : commandProcessor.getRemainingCommands()) : prefix;
        remaining.setText(text);
    }

    /**
     * Before Lollipop recognition needs the network, and a recognizer activity must be installed.
     * Either missing shows a toast and leaves listening unchanged.
     */
    private void progressButtonListener() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && !isNetworkAvailable()) {
            Toast.makeText(this, getStringResource(R.string.message_network_unavailable), Toast.LENGTH_LONG).show();
            return;
        }
        if (!isSpeechRecognitionActivityPresented(this)) {
            Toast.makeText(this, getStringResource(R.string.message_no_recognizer_service), Toast.LENGTH_LONG).show();
            return;
        }

        // Each press clears the log and resets the processed count to 0 before toggling.
        if (history != null) {
            history.setText(null);
        }
        commandProcessor.setProcessedCommandCount(0);
        // A second press while listening stops the recognizer and shows only the prefix of the
        // remaining-count label.
        if (progress.isListening()) {
            recognizer.stopRecognizer();
            setRemainingText(true);
        } else {
            interstitialAdHandler();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the playlists only once after the application marks them out of sync, then
        // marks them in sync again.
        if (spinner != null && getVcmpApplication().isPlaylistsSynchronized() == false) {
            spinner.refresh();
            getVcmpApplication().setPlaylistsSynchronized(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases resources before the superclass tears the activity down.
        cleanUp();
        super.onDestroy();
    }

    /**
     * Releases speech, the image cache, the player, the receivers and location updates. It then
     * sends the STOP action to the notification service, turns the torch off if it is on, and
     * destroys the recognizer.
     */
    private void cleanUp() {
        Speech.getInstance(getApplicationContext()).release();
        ImageLoader.getInstance().clearCache();
        if (player != null) {
            player.cleanUp();
        }
        receiverContainer.onDestroy();
        locationHandler.release();
        updateNotificationWidget(true);
        if (cam != null) {
            cam.stopPreview();
            cam.release();
            cam = null;

        }
        if (recognizer != null) {
            recognizer.destroy();
        }

    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation instead of closing at once.
        exit(true);
    }

    @Override
    public boolean exit(boolean confirm) {
        // Always returns true. With confirm, only the Yes button runs doExit, and No just closes
        // the dialog.
        if (confirm) {
            new AlertDialog.Builder(this)
                    .setTitle(getStringResource(R.string.message_confirm))
                    .setMessage(getStringResource(R.string.message_exit))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            doExit();
                        }

                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else {
            doExit();
        }

        return true;
    }

    /**
     * Stores the last playlist id, track index and position for restorePreviousRunState, writing
     * -1 for any part that is missing. A stored playlist id of -1 fails the above-0 check in
     * onPlaylistCollected, so no playlist is restored.
     */
    protected void doExit() {
        if (player != null) {
            PlayerState state = player.getState();
            Settings.getInstance(this).setLastPlaylist(state != null && state.getPlaylist() != null ? state.getPlaylist().getId() : -1);
            Settings.getInstance(this).setLastTrack(state != null && state.getTrackIndex() != null ? state.getTrackIndex() : -1);
            Settings.getInstance(this).setLastPosition(state != null && state.getPosition() != null ? state.getPosition() : -1);

        }

        // Moves the task to the back and finishes the activity, then lets the superclass handle
        // back as well.
        moveTaskToBack(true);
        finish();
        super.onBackPressed();
    }

    @Override
    public PlaylistControler getPlayer() {
        return player;
    }

    @Override
    public void changePlayControlButtonState() {
        mediaControl.changePlayControlButtonState();
    }

    /**
     * RADIO builds a radio controller and every other type a local one, so the cleaned-up
     * controller is never kept.
     */
    private void selectPlaylist(PlayListWrapper item) {
        // Re-selecting the current playlist is a no-op, which keeps the existing controller and
        // its playback.
        PlayListWrapper playlist = playerState.getPlaylist();
        if (playlist != null && playlist.equals(item) == true) {
            return;
        }
        // The new playlist is recorded before the controller is built, so spinner events for it
        // are then treated as re-selections.
        playerState.setPlaylist(item);
        // The old controller is cleaned up before it is replaced, so two controllers never hold
        // playback at the same time.
        if (player != null) {
            player.cleanUp();
        }
        switch (item.getType()) {
            case LOCAL:
            default:
                player = new LocalePlaylistControler(this);
                break;
            case RADIO:
                player = new RadioPlaylistController(this);
                break;
        }
        // Only a positive id is loaded into the controller. An entry with id 0 or below leaves the
        // new controller empty and refreshes the UI with no current track.
        if (item != null && item.getId() > 0) {
            player.selectPlaylist(item);
        } else {
            onTrackChange(null);
        }
    }


    /**
     * Refreshes the track list with the new track selected, the previous/current/next album arts,
     * and the notification's track and playing state.
     */
    public void onTrackChange(TrackWrapper item) {
        trackSpinner.refresh(player.getAudios(), item);
        visualizer.updateAlbumArts(getVisibleTracks());
        NotificationWrapper.getInstance().setTrack(item);
        updateNotificationWidget(false);
    }

    /**
     * Always returns three entries, [previous, current, next], with null where a neighbour does
     * not exist. At position 0, for example, a lookup of index -1 that throws is caught and gives
     * null.
     */
    private List<TrackWrapper> getVisibleTracks() {
        int position = trackSpinner.getSelectedItemPosition();
        TrackWrapper current = (TrackWrapper) trackSpinner.getSelectedItem();
        TrackWrapper prev = null;
        TrackWrapper next = null;
        try {
            prev = (TrackWrapper) trackSpinner.getItemAtPosition(position - 1);
        } catch (Exception e) {
            prev = null;
        }
        try {
            next = (TrackWrapper) trackSpinner.getItemAtPosition(position + 1);
        } catch (Exception e) {
            next = null;
        }

        List<TrackWrapper> result = new ArrayList<TrackWrapper>(3);
        result.add(prev);
        result.add(current);
        result.add(next);

        return result;
    }

    public View getVisualizeView() {
        return visualizer.getMainVisualizer();
    }


    /**
     * Prepends "*message" with a carriage return, so the newest command shows on top.
     */
    private void logCommands(String message) {
        history.setText("*" + message + "\r" + history.getText());
    }

    @Override
    public void processCommand(List<String> values) {
        CommandResponse response = commandProcessor.processStandardCommand(values);
        if (!response.isSuccess()) {
            boolean found = false;
            // The first alternative that names a playlist wins, and the rest are not tried.
            for (String value : values) {
                if ((found = playlistCommand(value)) == true) {
                    break;
                }
            }
            if (found) {
                response.setSuccess(found);
                commandProcessor.incProcessedCommandCount();
                response.setMessage(getStringResource(R.string.message_playlist_found));
            }
        }
        if (!response.isSuccess()) {
            boolean found = false;
            for (String value : values) {
                if ((found = trackCommand(value)) == true) {
                    break;
                }
            }
            if (found) {
                response.setSuccess(found);
                commandProcessor.incProcessedCommandCount();
                response.setMessage(getStringResource(R.string.message_track_found));
            }
        }

        logCommands(response.getMessage());

        // When features are locked and the count reaches 10, listening stops and the quota message
        // is shown. Otherwise the recognizer restarts for the next command.
        if (!isFeaturesUnlocked() && commandProcessor.getProcessedCommandCount() >= 10) {
            recognizer.stopRecognizer();
            onStatusChanged(RecognizerStatus.STATUS_ERROR);
            final Snackbar snackBar = Snackbar.make(history, this.getStringResource(R.string.message_out_of_free_quota), Snackbar.LENGTH_LONG);
            snackBar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackBar.dismiss();
                }
            });
            snackBar.show();
        } else {
            recognizer.startRecognizer();
        }

    }

    /**
     * The history view anchors every Snackbar on this screen.
     */
    public View getSnackbarAnchor() {
        return history;
    }

    /**
     * Queues text for speech. The callback supplies the text, and the optional listener reacts to
     * the utterance's start, end or error.
     */
    private void sayText(TextToSpeechCallback callback, SingletonUtteranceProgressListener listener) {
        Speech.getInstance(getApplicationContext()).textToQueue(callback, listener);
    }

    @Override
    public boolean timeCommand() {
        sayText(new TextToSpeechCallback() {
            @Override
            protected String getText() {
                Calendar cal = Calendar.getInstance();
                return cal.get(Calendar.HOUR_OF_DAY) + " : " + cal.get(Calendar.MINUTE);
            }
        }, null);

        return true;
    }

    @Override
    public boolean scheduleCommand(final Integer minutes) {
        sayText(new TextToSpeechCallback() {
            @Override
            protected String getText() {
                schedule(minutes);
                return getString(R.string.messages_schedule, minutes);
            }
        }, null);

        return true;
    }

    private void schedule(int minutes) {
        // Each call makes its own single-thread executor. After the delay timeCommand runs on that
        // thread; for example, minutes = 15 announces the time 15 minutes later. Shut down at once,
        // it still runs the delayed task and then lets its thread end.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                timeCommand();
            }
        }, minutes, TimeUnit.MINUTES);
        executor.shutdown();

    }

    @Override
    public boolean callCommand(final String name) {
        ContactUtil util = new ContactUtil();
        String text = null;
        final List<ContactUtil.Contact> contacts = util.getPhoneNumber(this, name);
        SingletonUtteranceProgressListener listener = null;
        if (contacts != null && contacts.size() == 1) {
            listener = new SingletonUtteranceProgressListener(Speech.getInstance(getApplicationContext())) {
                @Override
                public void afterOnStart(String utteranceId) {

                }

                @Override
                public void afterOnDone(String utteranceId) {
                    // Dialing waits until the contact has been spoken, so the call does not cut
                    // off the announcement.
                    Log.e("MainActivity", "onDone");
                    ContactUtil.Contact contact = contacts.get(0);
                    try {
                        PackageManager packageManager = getPackageManager();
                        Intent it = new Intent(Intent.ACTION_CALL);
                        Uri uri = Uri.parse("tel:" + contact.contact);
                        it.setData(uri);
                        // Starts with a package chosen by platform version. A resolved activity
                        // marked as default replaces it (the last such one wins), and a failed
                        // query keeps the version default.
                        String pack = Environment.getInstance(MainActivity.this).getVersionDependentCallIntentPackage();
                        try {
                            List<ResolveInfo> list = packageManager.queryIntentActivities(it, 0);

                            for (ResolveInfo info:list) {
                                if (info.isDefault) {
                                    pack = info.activityInfo.applicationInfo.packageName;
                                }
                            }
                        } catch (Exception e) {

                        }
                        it.setPackage(pack);
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterOnError(String utteranceId) {

                }
            };
            // The spoken text is the contact's string form, which is also what the user hears
            // before the call.
            text = contacts.get(0).toString();
        } else {
            text = contacts != null && contacts.size() > 1 ? getString(R.string.messages_contact_multiple_match, name) : getString(R.string.messages_contact_not_found, name);
        }
        final String finalText = text;

        sayText(new TextToSpeechCallback() {
            @Override
            protected String getText() {
                return finalText;
            }
        }, listener);
        return true;
    }

    @Override
    public boolean speedCommand() {
        if (speed == null) {
            return false;
        }
        sayText(new TextToSpeechCallback() {
            @Override
            protected String getText() {
                return speed.toString();
            }
        }, null);

        return true;
    }

    @Override
    public boolean dangerCommand() {
        final String dangerContactName = Settings.getInstance(this).getDangerContact();
        if (dangerContactName == null || dangerContactName.length() == 0) {
            sayText(new TextToSpeechCallback() {
                @Override
                protected String getText() {
                    return getString(R.string.messages_danger_no_contact);
                }
            }, null);

            return false;
        }
        List<ContactUtil.Contact> mails = new ContactUtil().getMails(this, dangerContactName);
        if (mails.isEmpty()) {
            sayText(new TextToSpeechCallback() {
                @Override
                protected String getText() {
                    return getString(R.string.messages_danger_no_match, dangerContactName);
                }
            }, null);
            return false;
        } else {
            final List<ContactUtil.Contact> phoneContacts = new ContactUtil().getPhoneNumber(this, dangerContactName);
            // Only the first email address found is used.
            final String destination = mails.get(0).contact;
            String message = (locationHandler.getGeocoded() != null ? getString(R.string.messages_danger_template, locationHandler.getGeocoded().getAddress(), locationHandler.getGeocoded().getGmapUrl()) : getString(R.string.messages_danger_template, "N/A", "N/A"));
            final String subject = getString(R.string.messages_danger_subject);

            new OAuth2Authenticator(this, destination, subject, message,
                    new MailSentHandler() {
                        @Override
                        public void onSuccess() {
                            SingletonUtteranceProgressListener listener = new SingletonUtteranceProgressListener(Speech.getInstance(getApplicationContext())) {
                                @Override
                                public void afterOnStart(String utteranceId) {

                                }

                                @Override
                                public void afterOnDone(String utteranceId) {
                                    // After the confirmation has been spoken, the contact is also
                                    // called if they have a phone number. The name passed is the
                                    // localized call word followed by the contact name.
                                    if (phoneContacts != null && !phoneContacts.isEmpty()) {
                                        callCommand(Command.CALL.getI18() + " " + dangerContactName);
                                    }
                                }

                                @Override
                                public void afterOnError(String utteranceId) {

                                }
                            };

                            sayMessage(MainActivity.this.getString(R.string.messages_danger_sent, dangerContactName, "email"), listener);
                        }

                        @Override
                        public void onError() {
                            sayMessage(MainActivity.this.getString(R.string.messages_danger_send_error), null);
                        }

                        // Shared by both outcomes, so success and failure are spoken through the
                        // same speech queue.
                        private void sayMessage(final String message, SingletonUtteranceProgressListener listener) {
                            sayText(new TextToSpeechCallback() {
                                @Override
                                protected String getText() {
                                    return message;
                                }
                            }, listener);
                        }
                    });
        }
        return true;
    }

    /**
     * Announces only LOWER or HIGHER crossings, with the bound inserted into the message; any
     * other interval stays silent. It returns false in every path.
     */
    private boolean speedLimitCommand(IntervalValue iv) {
        if (speed == null) {
            return false;
        }

        final StringBuilder text = new StringBuilder();
        if (IntervalValue.LOWER == iv) {
            text.append(getString(R.string.messages_speed_lower, iv.getBound()));
        } else if (IntervalValue.HIGHER == iv) {
            text.append(getString(R.string.messages_speed_higher, iv.getBound()));
        } else {
            return false;
        }
        sayText(new TextToSpeechCallback() {
            @Override
            protected String getText() {
                return text.toString();
            }
        }, null);

        return false;
    }

    /**
     * Compares trimmed, upper-cased text with each upper-cased playlist name for exact equality,
     * so " rock " matches "Rock" but "roc" does not. The first match is selected, set to track 0
     * at position 0, shown in the spinner and started.
     */
    private boolean playlistCommand(String text) {
        String comp = text.toUpperCase().trim();
        for (int i = 0; i < spinner.getCount(); i++) {
            PlayListWrapper playlist = (PlayListWrapper) spinner.getItemAtPosition(i);
            if (playlist.getName().toUpperCase().equals(comp)) {
                selectPlaylist(playlist);
                player.setState(new PlayerState(playlist, 0, 0, null, false));
                spinner.setSelectedPlaylist(playlist);
                player.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when the upper-cased track text contains the phrase, so "love" matches a title such
     * as "Lovesong". The first matching index wins, and the track plays from position 0 in the
     * playlist selected in the spinner.
     */
    private boolean trackCommand(String text) {
        String comp = text.toUpperCase().trim();
        for (int i = 0; i < trackSpinner.getCount(); i++) {
            TrackWrapper audioItem = (TrackWrapper) trackSpinner.getItemAtPosition(i);
            if (audioItem.toString().toUpperCase().contains(comp)) {
                player.setState(new PlayerState((PlayListWrapper) spinner.getSelectedItem(), i, 0, null, false));
                player.start();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVolume(int step) {
        final int MAX = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int nextVolume = current + step;
        if (nextVolume > MAX) {
            nextVolume = MAX;
        }
        if (nextVolume < 0) {
            nextVolume = 0;
        }
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                nextVolume,
                0
        );
    }

    @Override
    public boolean lightCommand() {
        if (Environment.getInstance(this).isFlashLightSupported()) {
            boolean result = false;
            try {
                if (cam == null) {
                    cam = Camera.open();
                    Camera.Parameters p = cam.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(p);
                    cam.startPreview();
                    result = true;
                } else {
                    cam.stopPreview();
                    cam.release();
                    cam = null;
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }
        return false;
    }


    /**
     * Applies the same 10-command quota as processCommand. When under the quota, an instant
     * recognition starts only while the button reports READY; otherwise a toast explains that
     * nothing is in progress.
     */
    public void onHeadsetPressed() {
        if (!isFeaturesUnlocked() && commandProcessor.getProcessedCommandCount() >= 10) {
            onStatusChanged(RecognizerStatus.STATUS_ERROR);
            final Snackbar snackBar = Snackbar.make(history, this.getStringResource(R.string.message_out_of_free_quota), Snackbar.LENGTH_LONG);
            snackBar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackBar.dismiss();
                }
            });
            snackBar.show();
        } else {

            if (progress.getStatus() == RecognizerStatus.STATUS_READY) {
                recognizer.startInstantRecognizer();
            } else {
                Toast.makeText(this, this.getStringResource(R.string.message_not_inprogress), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStatusChanged(RecognizerStatus status) {
        progress.setStatus(status);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Constants.STATE_PROCESSED, commandProcessor.getProcessedCommandCount());
        if (player != null) {
            PlayerState state = player.getState();
            try {
                if (state != null) {
                    outState.putLong(Constants.STATE_PLAYLIST_ID, state.getPlaylist() != null ? state.getPlaylist().getId() : -1);
                    outState.putInt(Constants.STATE_TRACK_INDEX, state.getTrackIndex());
                    outState.putInt(Constants.STATE_POSITION, state.getPosition());
                    outState.putString(Constants.STATE_FILE_URI, state.getDataSource());
                    outState.putBoolean(Constants.STATE_PLAYING, state.isPlaying());

                }
                outState.putBoolean(Constants.STATE_LISTENING, progress.isListening());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the values stored by doExit into playerState. They take effect later in
     * onPlaylistCollected, once the playlists are loaded.
     */
    private void restorePreviousRunState() {
        Long playlist = Settings.getInstance(this).getLastPlaylist();
        Integer track = Settings.getInstance(this).getLastTrack();
        Integer position = Settings.getInstance(this).getLastPosition();
        playerState.setPlaylistId(playlist);
        playerState.setTrackIndex(track);
        playerState.setPosition(position);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        commandProcessor.setProcessedCommandCount(savedInstanceState.getInt(Constants.STATE_PROCESSED));
        Long playlist = savedInstanceState.getLong(Constants.STATE_PLAYLIST_ID);
        Integer track = savedInstanceState.getInt(Constants.STATE_TRACK_INDEX);
        Integer position = savedInstanceState.getInt(Constants.STATE_POSITION);

        boolean playing = savedInstanceState.getBoolean(Constants.STATE_PLAYING);
        String fileUri = savedInstanceState.getString(Constants.STATE_FILE_URI);

        playerState.setPlaylist(null);
        playerState.setPlaylistId(playlist);
        playerState.setTrackIndex(track);
        playerState.setPosition(position);
        playerState.setPlaying(playing);
        playerState.setDataSource(fileUri);
        boolean listening = false;
        try {
            listening = savedInstanceState.getBoolean(Constants.STATE_LISTENING);
        } catch (Exception e) {

        }
        if (listening) {
            recognizer.startRecognizer();
        }

    }

    @Override
    public boolean isHeadsetPlugged() {
        HeadsetPluggedReceiver receiver = (HeadsetPluggedReceiver) receiverContainer.getReceiver(ReceiverContainer.ReceiverType.RECEIVER_HEADSET_PLUGGED);
        return receiver != null ? receiver.isPlugged() : false;
    }

    public void changeProfile(Profile target) {
        progress.setProfile(target);
    }

    public boolean isBlueToothEnabled() {
        HeadsetPluggedReceiver receiver = (HeadsetPluggedReceiver) receiverContainer.getReceiver(ReceiverContainer.ReceiverType.RECEIVER_HEADSET_PLUGGED);
        return receiver != null ? receiver.isBlueToothEnabled() : false;
    }

    @Override
    public void updateNotificationWidget(boolean stop) {
        NotificationWrapper wrapper = NotificationWrapper.getInstance();
        if (wrapper.getTrack() == null) {
            wrapper.setTrack((TrackWrapper) trackSpinner.getSelectedItem());
        }
        boolean playing = player != null ? player.isPlaying() : false;
        wrapper.setIsPlaying(playing);
        Intent intent = new Intent(this, NotificationService.class);

        if (stop == false) {
            intent.setAction(Constants.NOTIFICATION_SERVICE_START_ACTION);
        } else {
            intent.setAction(Constants.NOTIFICATION_SERVICE_STOP_ACTION);
        }
        startService(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (action != null && action.equals(Constants.NOTIFICATION_PLAY_ACTION)) {
            onControlButtonPressed(Command.PLAY);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            onFileSelected(data, 0);
            onPlaylistCollected();
        }
    }

    /**
     * Builds a placeholder track with id -1 and default texts, to be played from the given
     * position. Readable metadata overwrites them; a missing key or a retriever that throws leaves
     * the placeholder.
     */
    private void onFileSelected(Uri file, int position) {
        // The track list passed to the player is built around this placeholder.
        fileItem = new TrackWrapper(-1l, "Unknown Artist", "Unknown track", file.getPath(), "Unknown album");
        fileItem.setUri(file);
        filePosition = position;
        MediaMetadataRetriever mediaDataRetriever = new MediaMetadataRetriever();
        try {
            mediaDataRetriever.setDataSource(this, file);
            String album = mediaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artist = mediaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String title = mediaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (artist != null) fileItem.setArtist(artist);
            if (title != null) fileItem.setTitle(title);
            if (album != null) fileItem.setAlbum(album);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaDataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one activity handles the speech-recognition intent. Any exception
     * from the query returns false.
     */
    private static boolean isSpeechRecognitionActivityPresented(Activity callerActivity) {
        try {
            PackageManager pm = callerActivity.getPackageManager();
            List activities = pm.queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

            if (activities.size() != 0) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public File getExternalFilesDir(String type) {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) ? super.getExternalFilesDir(null) : getFilesDir();
    }

    /**
     * Restore order: a file opened through a VIEW intent comes first, then a stored playlist id
     * above 0 with a track and a position, then a stored data source, played as an opened file
     * from the stored position. A file is played once, not again on later refreshes. The playlist
     * loop does not break, so every entry with a matching id is applied.
     */
    @Override
    public void onPlaylistCollected() {
        // Nothing can be restored before the views exist.
        if (spinner == null) {
            return;
        }

        if (fileItem != null) {
            // The opened file is put into the first playlist in the spinner. onFileSelected only
            // records the file and its position, and playback starts here, once.
            selectPlaylist((PlayListWrapper) spinner.getItemAtPosition(0));
            player.selectAudio(fileItem, true);
            player.seekTo(filePosition);
            changePlayControlButtonState();
            visualizer.updateAlbumArt(fileItem, VisualizerViewEnum.CURRENT);
            fileItem = null;
        }
        else if (playerState.getPlaylistId() != null && playerState.getPlaylistId() > 0 && playerState.getTrackIndex() != null && playerState.getPosition() != null) {
            for (int ii = 0; ii < spinner.getCount(); ii++) {
                PlayListWrapper item = (PlayListWrapper) spinner.getItemAtPosition(ii);
                // Compares boxed ids with equals, so ids match by value rather than by reference.
                if (item.getId().equals(playerState.getPlaylistId())) {
                    selectPlaylist(item);
                    // The same playerState object, now holding the playlist, is handed to the
                    // controller as its state.
                    playerState.setPlaylist(item);
                    player.setState(playerState);
                    spinner.setSelectedPlaylist(item);
                    // Playback resumes only if it was running when the state was saved.
                    if (playerState.isPlaying()) {
                        onControlButtonPressed(Command.PLAY);
                    }
                }
            }
        } else if (playerState.getDataSource() != null) {
            // Uses the stored position, or 0 when none exists. The data source is cleared before
            // the recursive call, so the second pass takes the file branch and does not loop.
            onFileSelected(Uri.parse(playerState.getDataSource()), playerState.getPosition() != null ? playerState.getPosition() : 0);
            playerState.setDataSource(null);
            onPlaylistCollected();
        }
    }

    @Override
    public void onSpotifyInitialized() {
        if (spinner != null) {
            spinner.refresh();
        }
    }

    /**
     * Switches to metric units before reading the speed, so samples share one unit. Each sample's
     * interval may trigger a spoken limit warning.
     */
    private void updateSpeed(CLocation location) {
        if (location != null) {
            location.setUseMetricUnits(true);
            IntervalValue iv = speed.addSample(location.getSpeed());
            speedLimitCommand(iv);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            updateSpeed(new CLocation(location, true));
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return Environment.getInstance(this).isNetworkAvailable();
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    protected boolean hasExitMenu() {
        return true;
    }


}
