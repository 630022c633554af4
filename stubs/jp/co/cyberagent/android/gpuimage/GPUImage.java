package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stands in for GPUImage, a GPU (OpenGL ES) image renderer that cannot render here: the same
 * calls, with each filter worked out on the CPU through Android's own graphics classes.
 */
public class GPUImage {

    private GPUImageFilter filter;
    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void deleteImage() {
        image = null;
    }

    /** null takes the filter away, so pictures come back unchanged. */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** No surface shows the image here, so there is nothing to redraw. */
    public void requestRender() {
    }

    /** A new bitmap of the picture with the filter applied; the given one stays untouched. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter == null ? new GPUImageFilter().apply(bitmap) : filter.apply(bitmap);
    }
}
