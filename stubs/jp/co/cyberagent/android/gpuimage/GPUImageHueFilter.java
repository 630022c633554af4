package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/**
 * Stands in for GPUImage's hue filter: the colours turn by hue degrees around the grey axis
 * (0 leaves the picture as it is, greys stay grey).
 */
public class GPUImageHueFilter extends GPUImageColorMatrixFilter {

    public GPUImageHueFilter(float hue) {
        super(rotated(hue));
    }

    private static ColorMatrix rotated(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) (Math.sin(radians) / Math.sqrt(3));
        float same = cos + (1 - cos) / 3;
        float plus = (1 - cos) / 3 + sin;
        float minus = (1 - cos) / 3 - sin;
        return new ColorMatrix(new float[]{
                same, minus, plus, 0, 0,
                plus, same, minus, 0, 0,
                minus, plus, same, 0, 0,
                0, 0, 0, 1, 0});
    }
}
