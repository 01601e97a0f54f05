/*
 * Holds, in a lazily created singleton, the track, play flag and album-art bitmap read for the
 * notification widget. Callers set a field and then refresh the widget, as VisualizerView does
 * with setAlbumart before updateNotificationWidget.
 */
package hu.teldalix.sdmp.util;

import android.graphics.Bitmap;

public class NotificationWrapper {

    private static NotificationWrapper INSTANCE;

    public static NotificationWrapper getInstance()
    {
        if( INSTANCE == null)   INSTANCE = new NotificationWrapper();
        return INSTANCE;
    }

    private TrackWrapper track;
    private boolean isPlaying = false;
    private Bitmap albumart;

    private NotificationWrapper(){}

    public void setTrack(TrackWrapper track) {
        this.track = track;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setAlbumart(Bitmap albumart) {
        this.albumart = albumart;
    }

    public TrackWrapper getTrack() {
        return track;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public Bitmap getAlbumart() {
        return albumart;
    }

    /**
     * Two wrappers are equal when the play flag, track and bitmap all match, and hashCode uses the
     * same fields. Because the setters change these fields, the hash of an instance changes too,
     * so it should not sit in a hash set while being modified.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationWrapper that = (NotificationWrapper) o;

        if (isPlaying != that.isPlaying) return false;
        if (track != null ? !track.equals(that.track) : that.track != null) return false;
        return !(albumart != null ? !albumart.equals(that.albumart) : that.albumart != null);

    }

    @Override
    public int hashCode() {
        int result = track != null ? track.hashCode() : 0;
        result = 31 * result + (isPlaying ? 1 : 0);
        result = 31 * result + (albumart != null ? albumart.hashCode() : 0);
        return result;
    }
}
