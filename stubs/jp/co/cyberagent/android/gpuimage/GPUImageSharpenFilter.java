package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stands in for GPUImage's sharpen filter: a 3x3 convolution, each pixel times (1 + 4 sharpness)
 * less sharpness times each of its four neighbours (-4..4; 0 leaves the picture as it is, below
 * 0 it softens). Edge pixels use themselves for the missing neighbours.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    Bitmap apply(Bitmap source) {
        if (sharpness == 0) {
            return super.apply(source);
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int left = in[x > 0 ? i - 1 : i];
                int right = in[x < w - 1 ? i + 1 : i];
                int up = in[y > 0 ? i - w : i];
                int down = in[y < h - 1 ? i + w : i];
                int pixel = in[i] & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int around = ((left >> shift) & 0xff) + ((right >> shift) & 0xff)
                            + ((up >> shift) & 0xff) + ((down >> shift) & 0xff);
                    float value = (1 + 4 * sharpness) * ((in[i] >> shift) & 0xff) - sharpness * around;
                    pixel |= Math.max(0, Math.min(255, Math.round(value))) << shift;
                }
                out[i] = pixel;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }
}
