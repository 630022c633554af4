package com.dalribex.blurphotoeditor.utils;

import android.graphics.Bitmap;

/**
 * Blurs a picture with three box-blur passes in each direction, which together come close to a
 * Gaussian reaching radius pixels out. The source is left as it is.
 */
public class BlurFilter {

    /**
     * Returns a new mutable ARGB_8888 bitmap of the source's size. Edges repeat their outermost
     * pixels, so the border does not darken.
     */
    public Bitmap fastblur(Bitmap sentBitmap, int radius) {
        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        sentBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, (radius + 2) / 3);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                boxLine(pixels, temp, y * w, 1, w, r);
            }
            for (int x = 0; x < w; x++) {
                boxLine(temp, pixels, x, w, h, r);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each of n pixels, stride apart from start, with the r pixels on either side, from
     * src into dst, keeping a running sum per channel.
     */
    private static void boxLine(int[] src, int[] dst, int start, int stride, int n, int r) {
        int a = 0, red = 0, g = 0, b = 0;
        for (int k = -r; k <= r; k++) {
            int p = src[start + clamp(k, n) * stride];
            a += p >>> 24;
            red += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        int size = 2 * r + 1;
        for (int i = 0; i < n; i++) {
            dst[start + i * stride] = (a / size) << 24 | (red / size) << 16 | (g / size) << 8 | (b / size);
            int in = src[start + clamp(i + r + 1, n) * stride];
            int out = src[start + clamp(i - r, n) * stride];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
