package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/**
 * Stands in for GPUImage's sepia filter: intensity 0 leaves the picture as it is, 1 turns it
 * fully sepia, values between mix the two.
 */
public class GPUImageSepiaFilter extends GPUImageColorMatrixFilter {

    private static final float[] SEPIA = {
            0.393f, 0.769f, 0.189f,
            0.349f, 0.686f, 0.168f,
            0.272f, 0.534f, 0.131f};

    public GPUImageSepiaFilter(float intensity) {
        super(sepia(intensity));
    }

    private static ColorMatrix sepia(float intensity) {
        float[] m = new ColorMatrix().getArray();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[row * 5 + col] += intensity * (SEPIA[row * 3 + col] - m[row * 5 + col]);
            }
        }
        return new ColorMatrix(m);
    }
}
