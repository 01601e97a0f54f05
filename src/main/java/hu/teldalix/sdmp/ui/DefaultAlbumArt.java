/*
 * Decodes the unknown_artist drawable, downsampled to no less than 180 px a side, and caches the
 * bitmap in a static field so later callers share it.
 */
package hu.teldalix.sdmp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hu.teldalix.sdmp.R;

/**
 * Singleton helper to decode and store default albumart
 */
public class DefaultAlbumArt {

    private static Bitmap ALBUMART;

    public static Bitmap getInstance(Context context) {
        // A failed decode returns null and leaves the field null, so the next call tries again.
        if(ALBUMART == null) {
            ALBUMART = decodeResource(context, R.drawable.unknown_artist);
        }
        return ALBUMART;
    }

    private static Bitmap decodeResource(Context c, int resId) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(c.getResources(), resId, options);
            final int REQUIRED_SIZE = 180;
            int width_tmp = options.outWidth;
            int height_tmp = options.outHeight;
            int scale = 1;
            // Halves the size while both halves stay at least 180 px. For example, 800x600 becomes
            // 400x300 with scale 2, and then 300/2 = 150 < 180 stops the loop, so inSampleSize is
            // 2.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE)
                    break;
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            return BitmapFactory.decodeResource(c.getResources(), resId, options2);
        } catch (Exception e) {
            return null;
        }
    }
}
