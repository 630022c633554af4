package com.dalribex.blurphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop view of CropBlur: shows the picture fitted and centred, and lets the user draw one
 * freehand outline on it, closed when the finger lifts. A new touch starts a new outline.
 */
public class SomeView extends View {
    private final Bitmap bitmap;
    private final Path path = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps picture pixels to view pixels; rebuilt whenever the view's size changes.
     */
    private final Matrix matrix = new Matrix();

    public SomeView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.close();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The picture inside the outline on transparency, at the picture's own size, or null while
     * no outline encloses anything.
     */
    public Bitmap getcropedimage() {
        Path cut = new Path();
        Matrix toBitmap = new Matrix();
        matrix.invert(toBitmap);
        path.transform(toBitmap, cut);
        RectF bounds = new RectF();
        cut.computeBounds(bounds, true);
        if (bounds.width() < 1 || bounds.height() < 1) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(cut, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Drops the outline.
     */
    public void resetView() {
        path.reset();
        invalidate();
    }
}
