package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stands in for GPUImage's base filter (a GPU shader there): it passes the pixels through. The
 * other filters here override apply() to do their work on the CPU.
 */
public class GPUImageFilter {

    /** A new ARGB_8888 bitmap with this filter applied; source stays untouched. */
    Bitmap apply(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
