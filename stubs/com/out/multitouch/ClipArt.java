package com.out.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for the multitouch library's ClipArt (not served here): a sticker view, added to a
 * FrameLayout, that shows its bitmap centred at x, y, follows a finger dragging it, and shows a
 * frame while selected. Touching it selects it; a tap without a drag goes to its click listener.
 * disableAll() drops the selection, so a capture of the frame shows the bare sticker.
 */
public class ClipArt extends View {

    private final Bitmap bitmap;
    private final Paint framePaint = new Paint();
    private boolean selected;
    private boolean dragged;
    private float downX, downY;

    /** selected: whether the sticker starts selected. */
    public ClipArt(Context context, Bitmap bitmap, int x, int y, boolean selected) {
        super(context);
        this.bitmap = bitmap;
        this.selected = selected;
        setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        setTranslationX(x - bitmap.getWidth() / 2f);
        setTranslationY(y - bitmap.getHeight() / 2f);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.CYAN);
    }

    public void disableAll() {
        selected = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (selected) {
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                selected = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // The view moves with the finger, so the finger stays at downX, downY within it.
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (dragged || Math.abs(dx) + Math.abs(dy) > 4) {
                    dragged = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                }
                break;
        }
        return true;
    }
}
