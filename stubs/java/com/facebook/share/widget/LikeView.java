/*
 * Stand-in for Facebook's Like button (a sign-in service, not reached here): a plain button with the
 * word "Like", aligned as set. Tapping it does nothing.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {

    public enum ObjectType { PAGE }

    public enum AuxiliaryViewPosition { INLINE }

    public enum HorizontalAlignment { CENTER }

    private final Button mButton;

    public LikeView(Context context) {
        super(context);
        mButton = new Button(context);
        mButton.setText("Like");
        addView(mButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        // Only tags the view with the id; no like state is loaded.
        setTag(objectId);
    }

    /**
     * Empty in this stub, so no like count or sentence is placed.
     */
    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        ((FrameLayout.LayoutParams) mButton.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        mButton.requestLayout();
    }
}
