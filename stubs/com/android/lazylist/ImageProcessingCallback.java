// Stand-in for the lazylist image loader (not served): a view that takes the loaded bitmap itself.
package com.android.lazylist;

import android.graphics.Bitmap;

public interface ImageProcessingCallback {

    /** Called on the main thread before the image is loaded. */
    void onImagePreProcessing();

    /** Called on the main thread with the loaded bitmap. */
    void onImageProcessing(Bitmap bm);
}
