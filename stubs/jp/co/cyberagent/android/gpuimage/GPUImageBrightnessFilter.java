package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for GPUImage's brightness filter: brightness (-1..1, 0 leaves the picture as it is)
 * times full scale is added to red, green and blue.
 */
public class GPUImageBrightnessFilter extends GPUImageColorMatrixFilter {

    public GPUImageBrightnessFilter(float brightness) {
        super(scaleAndOffset(1f, brightness * 255f));
    }
}
