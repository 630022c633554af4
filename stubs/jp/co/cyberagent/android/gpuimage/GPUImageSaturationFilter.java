package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/**
 * Stands in for GPUImage's saturation filter: 0 is grey, 1 leaves the picture as it is, above 1
 * the colours get stronger (ColorMatrix.setSaturation).
 */
public class GPUImageSaturationFilter extends GPUImageColorMatrixFilter {

    public GPUImageSaturationFilter(float saturation) {
        super(saturated(saturation));
    }

    private static ColorMatrix saturated(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }
}
