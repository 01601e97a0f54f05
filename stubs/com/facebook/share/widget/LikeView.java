// Stand-in for the social service's like button (not rebuilt): a plain button with the word "Like"
// that takes only the size of its text; a click reports to the error listener that the service is
// not reachable.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;

public class LikeView extends Button {

    public enum Style { STANDARD }

    public enum AuxiliaryViewPosition { BOTTOM }

    public enum ObjectType { PAGE }

    public interface OnErrorListener {
        void onError(FacebookException e);
    }

    private Style style;
    private AuxiliaryViewPosition auxiliaryViewPosition;
    private String objectId;
    private ObjectType objectType;
    private OnErrorListener onErrorListener;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Like");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onErrorListener != null) {
                    onErrorListener.onError(new FacebookException("The like service is not reachable for " + objectId));
                }
            }
        });
    }

    public void setLikeViewStyle(Style style) {
        this.style = style;
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
        auxiliaryViewPosition = position;
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
