/*
 * Receives bitmaps from the lazy image loader through ImageProcessingCallback and swaps them in
 * with a fade-in animation. When the view carrying the visualizerView id receives a bitmap, it
 * also stores it as the notification album art and asks MainActivity to refresh the notification
 * widget.
 */
package hu.teldalix.sdmp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.lazylist.ImageProcessingCallback;

import hu.teldalix.sdmp.MainActivity;
import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.util.NotificationWrapper;

/*
 * Lazyload image view class, implements lazyload callback.
 * Based on super class to ensure callback of onImageProcessing
 */
public class LazyImageView extends ImageView implements ImageProcessingCallback {

    public LazyImageView(Context context) {
        super(context);
    }

    public LazyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onImagePreProcessing() {
        // Right now we omit the preprocess method
    }

    @Override
    public void onImageProcessing(Bitmap bm) {
        // Only the view with the visualizerView id does this, and its context must be a
        // MainActivity for the cast to succeed.
        if(LazyImageView.this.getId() == R.id.visualizerView) {
            final MainActivity activity = (MainActivity) getContext();
            // Display notification with new albumart
            NotificationWrapper.getInstance().setAlbumart(bm);
            // Posting through runOnUiThread puts the widget update on the UI thread, whichever
            // thread delivered the bitmap.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.updateNotificationWidget(false);
                }
            });

        }
        changeImageAnimated(getContext(), this, bm);
        // Invalidate the view
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    /**
     * Sets the bitmap first and then starts the platform fade_in animation, so the new image fades
     * in.
     */
    private static void changeImageAnimated(Context context, ImageView view, Bitmap bitmap) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        view.setImageBitmap(bitmap);
        view.startAnimation(fadeInAnimation);
    }

}
