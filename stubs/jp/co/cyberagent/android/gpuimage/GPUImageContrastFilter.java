package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for GPUImage's contrast filter: each channel's distance from mid-grey is multiplied
 * by contrast (1 leaves the picture as it is, below 1 flattens, above 1 strengthens).
 */
public class GPUImageContrastFilter extends GPUImageColorMatrixFilter {

    public GPUImageContrastFilter(float contrast) {
        super(scaleAndOffset(contrast, 127.5f * (1f - contrast)));
    }
}
