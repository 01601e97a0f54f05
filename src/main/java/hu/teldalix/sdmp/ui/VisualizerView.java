/*
 * Drives three album-art image views, previous, current and next, which it looks up through the
 * executor. Tapping a side view skips a track through the executor's player and then refreshes the
 * play button. updateAlbumArts takes a three-item list. When the network is up, each view loads
 * art from a cached URL or a new DownloadImageTask, as long as showAlbumart allows it. Offline,
 * all three show the bundled unknown-artist bitmap. Only the current view also pushes its default
 * bitmap to NotificationWrapper and refreshes the notification widget.
 */
package hu.teldalix.sdmp.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.android.lazylist.ImageLoader;

import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.util.DownloadImageTask;
import hu.teldalix.sdmp.util.Environment;
import hu.teldalix.sdmp.util.NotificationWrapper;
import hu.teldalix.sdmp.util.TrackWrapper;
import hu.teldalix.sdmp.util.VisualizerViewEnum;

import java.util.List;

public class VisualizerView {

    private VisualizerExecutor executor;
    private LazyImageView mainVisualizerView;
    private LazyImageView prevVisualizerView;
    private LazyImageView nextVisualizerView;

    /**
     * The host layout must hold all three ids as LazyImageView views, or the casts or
     * setBackgroundColor calls fail. The gray background shows until an image is set.
     */
    public VisualizerView(VisualizerExecutor executor) {
        this.executor = executor;
        mainVisualizerView = (LazyImageView) executor.findViewById(R.id.visualizerView);
        mainVisualizerView.setBackgroundColor(Color.GRAY);

        prevVisualizerView = (LazyImageView) executor.findViewById(R.id.prevVisualizerView);
        prevVisualizerView.setBackgroundColor(Color.GRAY);

        nextVisualizerView = (LazyImageView) executor.findViewById(R.id.nextVisualizerView);
        nextVisualizerView.setBackgroundColor(Color.GRAY);

        prevVisualizerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVisualizerClicked(true );
            }
        });
        nextVisualizerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVisualizerClicked( false);
            }
        });
    }

    /**
     * Does nothing when getPlayer returns null. prev true calls prevTrack, and false calls
     * nextTrack; the button state is refreshed only after a skip.
     */
    private void onVisualizerClicked(boolean prev)  {
        if( executor.getPlayer() != null ){
            if( prev ) {
                executor.getPlayer().prevTrack();
            }else{
                executor.getPlayer().nextTrack();
            }
            executor.changePlayControlButtonState();
        }
    }

    public LazyImageView getMainVisualizer() {
        return mainVisualizerView;
    }

    /**
     * Expects index 0 previous, 1 current and 2 next. All three are read before any view changes,
     * so a list shorter than three throws, gets printed and leaves every view as it was. A null
     * side entry hides that view with INVISIBLE, which keeps its layout space.
     */
    public void updateAlbumArts(List<TrackWrapper> tracks)
    {
        try {
            TrackWrapper prev = tracks.get(0);
            TrackWrapper main = tracks.get(1);
            TrackWrapper next= tracks.get(2);

            prevVisualizerView.setVisibility(prev==null?View.INVISIBLE:View.VISIBLE);
            nextVisualizerView.setVisibility(next == null ? View.INVISIBLE : View.VISIBLE);

            // Offline, the default is set in the order NEXT, PREV, CURRENT, so the notification
            // update triggered by CURRENT comes last.
            if (!Environment.getInstance(executor.getContext()).isNetworkAvailable()) {
                setDefaultVisualizerBackground(VisualizerViewEnum.NEXT);
                setDefaultVisualizerBackground(VisualizerViewEnum.PREV);
                setDefaultVisualizerBackground(VisualizerViewEnum.CURRENT);
            } else {
                updateAlbumArt(main, VisualizerViewEnum.CURRENT);
                updateAlbumArt(prev, VisualizerViewEnum.PREV);
                updateAlbumArt(next, VisualizerViewEnum.NEXT);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A null track gets the default image. When showAlbumart is false the view keeps whatever it
     * showed before. Otherwise a LARGE URL cached under artist and album is shown at once; on a
     * miss a task is started with artist and album as parameters.
     */
    public void updateAlbumArt(TrackWrapper track, VisualizerViewEnum viewEnum)
    {
        if( track ==null){
            setDefaultVisualizerBackground(viewEnum);
            return;
        }

        try {
            LazyImageView view = mainVisualizerView;
            if (viewEnum == VisualizerViewEnum.NEXT) view = nextVisualizerView;
            if (viewEnum == VisualizerViewEnum.PREV) view = prevVisualizerView;

            if( executor.getContext().showAlbumart() ) {
                String albumart = DownloadImageTask.getAlbumart(track.getArtist(), track.getAlbum(), DownloadImageTask.AlbumCoverSize.LARGE);
                if (albumart != null) {
                    ImageLoader.getInstance().displayImage(albumart, view);
                } else {
                    new DownloadImageTask(executor.getContext(), view, track, DownloadImageTask.AlbumCoverSize.LARGE).execute(new String[]{track.getArtist(), track.getAlbum()});
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Any value other than NEXT or PREV maps to the main view, but only CURRENT also updates the
     * notification bitmap and widget. The resource is decoded again on each call.
     */
    public void setDefaultVisualizerBackground(VisualizerViewEnum viewEnum)
    {
        LazyImageView view = mainVisualizerView;
        if( viewEnum == VisualizerViewEnum.NEXT ) view = nextVisualizerView;
        if( viewEnum == VisualizerViewEnum.PREV) view = prevVisualizerView;

        Bitmap defaultArt = BitmapFactory.decodeResource(executor.getContext().getResources(), R.drawable.unknown_artist);
        view.setImageBitmap( defaultArt );
        view.setBackgroundColor(Color.GRAY);
        if( viewEnum == VisualizerViewEnum.CURRENT) {
            NotificationWrapper.getInstance().setAlbumart( defaultArt );
            executor.updateNotificationWidget(false);
        }
    }
}
