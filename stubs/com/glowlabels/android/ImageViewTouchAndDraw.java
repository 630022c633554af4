package com.glowlabels.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stands in for the image-zoom library's ImageViewTouchAndDraw (not served here): an
 * ImageViewTouch whose own touches pan and zoom in IMAGE mode and are left to the host in DRAW
 * mode, where the host draws into the bitmap it shows (mapping touches through
 * getImageMatrix()).
 */
public class ImageViewTouchAndDraw extends ImageViewTouch {

    public enum TouchMode {
        IMAGE, DRAW
    }

    private TouchMode mode = TouchMode.IMAGE;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(TouchMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mode == TouchMode.IMAGE && super.onTouchEvent(event);
    }
}
