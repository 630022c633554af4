package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Stands in for GPUImage's colour matrix filter: every pixel's colour goes through one
 * ColorMatrix (channel values 0..255), drawn with a Paint onto a new bitmap.
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final ColorMatrix matrix;

    public GPUImageColorMatrixFilter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    /** Each of red, green and blue multiplied by scale and then offset added. */
    static ColorMatrix scaleAndOffset(float scale, float offset) {
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    @Override
    Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
