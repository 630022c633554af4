package com.dalribex.blurphotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Renders the shape blur of SecondActivity: the blurred picture everywhere except where the mask,
 * placed with its top-left corner at x,y in picture pixels, is opaque; there the sharp picture
 * shows. The result goes into the image view and the overlay view is moved over the mask.
 */
public class BlurTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageView imageView;
    private final Bitmap topImage;
    private final int x;
    private final int y;
    private final Bitmap mask;
    private final Bitmap blurredBitmap;
    private final ImageView overlayView;
    private final int overlaySize;

    /**
     * The activity, editLayout, diffx, diffy, seekBoolean and firsttimemask are SecondActivity's
     * state at the call; x,y already say where the mask goes, and the overlay is placed through
     * the image view's own matrix, so none of them is needed here.
     */
    public BlurTask(Activity activity, ImageView imageView, Bitmap topImage, int x, int y, Bitmap mask,
                    Bitmap blurredBitmap, ImageView overlayView, RelativeLayout editLayout, int overlaySize,
                    float diffx, float diffy, boolean seekBoolean, boolean firsttimemask) {
        this.imageView = imageView;
        this.topImage = topImage;
        this.x = x;
        this.y = y;
        this.mask = mask;
        this.blurredBitmap = blurredBitmap;
        this.overlayView = overlayView;
        this.overlaySize = overlaySize;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // The sharp picture cut to the mask's shape, then laid over a copy of the blurred one.
        Bitmap sharp = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(sharp);
        maskCanvas.drawBitmap(mask, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskCanvas.drawBitmap(topImage, -x, -y, paint);

        Bitmap result = blurredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(sharp, x, y, null);
        sharp.recycle();
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);

        // The mask's rectangle in view pixels, through the matrix the image view draws with.
        float toDrawable = (float) imageView.getDrawable().getIntrinsicWidth() / result.getWidth();
        RectF maskRect = new RectF(x, y, x + mask.getWidth(), y + mask.getHeight());
        maskRect.set(maskRect.left * toDrawable, maskRect.top * toDrawable, maskRect.right * toDrawable, maskRect.bottom * toDrawable);
        imageView.getImageMatrix().mapRect(maskRect);
        maskRect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());

        // From the image view's corner to the corner of the overlay's parent.
        int[] imageAt = new int[2];
        int[] parentAt = new int[2];
        imageView.getLocationInWindow(imageAt);
        ((View) overlayView.getParent()).getLocationInWindow(parentAt);

        overlayView.getLayoutParams().width = overlaySize;
        overlayView.getLayoutParams().height = overlaySize;
        overlayView.requestLayout();
        overlayView.setX(imageAt[0] - parentAt[0] + maskRect.centerX() - overlaySize / 2f);
        overlayView.setY(imageAt[1] - parentAt[1] + maskRect.centerY() - overlaySize / 2f);
    }
}
