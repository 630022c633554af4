package com.glowlabels.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stands in for the image-zoom library's ImageViewTouch (not served here): an ImageView that
 * shows its picture fitted into the view and centred, pans it with one finger and zooms it with
 * two, all through its image matrix (fit, then the pan and zoom). Two of them given the same
 * touches move the same way.
 */
public class ImageViewTouch extends ImageView {

    private final Matrix fit = new Matrix();
    private final Matrix panZoom = new Matrix();
    private final ScaleGestureDetector pinch;
    private float lastX, lastY;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                panZoom.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                showMatrix();
                return true;
            }
        });
    }

    /**
     * Shows bitmap fitted into the view. reset drops the pan and zoom; matrix, when not null,
     * becomes the pan and zoom instead.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset, Matrix matrix) {
        setImageBitmap(bitmap);
        if (reset) {
            panZoom.reset();
        }
        if (matrix != null) {
            panZoom.set(matrix);
        }
        fitImage();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fitImage();
        }
    }

    /** Before the view has a size there is nothing to fit into; onLayout fits it then. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fit.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        showMatrix();
    }

    private void showMatrix() {
        Matrix matrix = new Matrix(fit);
        matrix.postConcat(panZoom);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    panZoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    showMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan goes on from the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
        }
        return true;
    }
}
