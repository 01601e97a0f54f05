/*
 * Keeps a static in-memory map from artist, album and size to an album-art URL, along with an
 * AsyncTask that shows art in a LazyImageView. storeAlbumart fills the map and getAlbumart reads
 * it. doInBackground returns null, so onPostExecute receives null and sets the default album-art
 * bitmap. When the view is the main visualizer inside a MainActivity, it also stores the
 * unknown-artist bitmap in NotificationWrapper and refreshes the notification widget.
 */
package hu.teldalix.sdmp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.android.lazylist.ImageLoader;

import hu.teldalix.sdmp.BaseActivity;
import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.ui.DefaultAlbumArt;
import hu.teldalix.sdmp.ui.LazyImageView;

import java.util.HashMap;
import java.util.Map;

public class DownloadImageTask extends AsyncTask<String, Void, String> {

    LazyImageView imageView;
    BaseActivity context;
    TrackWrapper track;
    AlbumCoverSize size;
    /**
     * Private and static, so it is shared by all tasks for the life of the process; nothing in
     * this class removes entries.
     */
    private static final Map<AAKey,String> albumarts = new HashMap<AAKey,String>();

    /**
     * A null or empty URL is ignored, so an earlier URL for that key stays. A non-empty URL
     * replaces any earlier one for the same key.
     */
    public static void storeAlbumart(String artist, String album, AlbumCoverSize size, String url)
    {
        if( url != null && url.length() > 0 ) {
            albumarts.put(new AAKey(artist, album, size), url);
        }
    }

    /**
     * Returns null on a miss. A null artist or album is a valid key part because AAKey treats two
     * nulls as equal.
     */
    public static String getAlbumart(String artist, String album, AlbumCoverSize size)
    {
        return albumarts.get( new AAKey(artist,album,size));
    }

    public DownloadImageTask(BaseActivity ctx, LazyImageView imageView, TrackWrapper track, AlbumCoverSize size) {
        this.imageView = imageView;
        this.context = ctx;
        this.track = track;
        this.size = size;
    }

    @Override
    protected void onPostExecute(String logoUrl) {
        // A non-empty URL is handed to ImageLoader; null or "" falls through to the default
        // bitmap.
        if( logoUrl !=null && logoUrl.length()>0) {
            ImageLoader.getInstance().displayImage(logoUrl, imageView);
        }else{
            Bitmap defaultArt = DefaultAlbumArt.getInstance(context);
            imageView.setImageBitmap( defaultArt );
            if( imageView.getId() ==  R.id.visualizerView &&
                context instanceof  MainActivity ) {
                NotificationWrapper.getInstance().setAlbumart( BitmapFactory.decodeResource(context.getResources(), R.drawable.unknown_artist) );
                ((MainActivity) context).updateNotificationWidget(false);
            }
        }
    }


    /**
     * Holds a width per size, SMALL 64 and LARGE 300. Size is also part of the cache key, so the
     * same album at two sizes keeps two separate URLs.
     */
    public enum AlbumCoverSize{
        SMALL(64),LARGE(300);
        private int width;

        AlbumCoverSize(int width) {
            this.width = width;
        }
        public int getWidth(){
            return width;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    static class AAKey{
        String artist;
        AlbumCoverSize size;
        String album;

        public AAKey(String artist, String album, AlbumCoverSize size) {
            this.artist = artist;
            this.size = size;
            this.album = album;
        }

        /**
         * Compares artist and album null-safely and size by identity. For example, ("A", null,
         * LARGE) equals ("A", null, LARGE), while ("A", null, SMALL) does not.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AAKey aaKey = (AAKey) o;

            if (artist != null ? !artist.equals(aaKey.artist) : aaKey.artist != null) return false;
            if (album != null ? !album.equals(aaKey.album) : aaKey.album != null) return false;
            return size == aaKey.size;

        }

        @Override
        public int hashCode() {
            int result = artist != null ? artist.hashCode() : 0;
            result = 31 * result + (album != null ? album.hashCode() : 0);
            result = 31 * result + (size != null ? size.hashCode() : 0);
            return result;
        }
    }
}
