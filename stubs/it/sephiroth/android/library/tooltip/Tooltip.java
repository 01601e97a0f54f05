// Stand-in for the tooltip library (not served): shows a text in a PopupWindow by its anchor view,
// closed by hide(), an outside touch or the given duration (no arrow, overlay or animation drawn).
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    /**
     * Only three gravities here; the library's enum also has LEFT and CENTER.
     */
    public enum Gravity { TOP, BOTTOM, RIGHT }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class AnimationBuilder {
        /**
         * Holds no settings; the library's animation builder carries radius, direction and
         * duration for the floating movement.
         */
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static class ClosePolicy {
        boolean outside;

        /** Close on a touch outside the tooltip; the touch is not consumed (passes through). */
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            // The consume flag is ignored here; in the library, true makes the outside touch be
            // swallowed by the tooltip.
            outside = close;
            return this;
        }
    }

    public static class Builder {
        final int id;
        View anchor;
        Gravity gravity;
        ClosePolicy closePolicy;
        long showDuration;
        CharSequence text;
        int maxWidth;
        int styleId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            closePolicy = policy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * The argument is ignored, as in the two methods below; in the library each one turns its
         * part of the tooltip on or off.
         */
        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /**
     * show() before the anchor is attached to a window waits for the attachment; the tooltip is
     * closed when the anchor is detached.
     */
    public static class TooltipView {
        private final Builder builder;
        private final TextView textView;
        private final PopupWindow popup;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                show();
            }
        };
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        private boolean pending;

        TooltipView(Context context, Builder builder) {
            this.builder = builder;
            textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(builder.closePolicy != null && builder.closePolicy.outside);
            builder.anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (pending) {
                        v.post(showRunnable);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    popup.dismiss();
                }
            });
        }

        public void show() {
            View anchor = builder.anchor;
            if (anchor.getWindowToken() == null) {
                pending = true;
                return;
            }
            pending = false;
            if (popup.isShowing()) {
                return;
            }
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int[] at = new int[2];
            anchor.getLocationInWindow(at);
            int x = at[0];
            int y = at[1];
            switch (builder.gravity) {
                case TOP:
                    y -= textView.getMeasuredHeight();
                    break;
                case BOTTOM:
                    y += anchor.getHeight();
                    break;
                case RIGHT:
                    x += anchor.getWidth();
                    break;
            }
            popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
            if (builder.showDuration > 0) {
                handler.postDelayed(hideRunnable, builder.showDuration);
            }
        }

        public void hide() {
            pending = false;
            handler.removeCallbacks(hideRunnable);
            builder.anchor.removeCallbacks(showRunnable);
            popup.dismiss();
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }
    }
}
