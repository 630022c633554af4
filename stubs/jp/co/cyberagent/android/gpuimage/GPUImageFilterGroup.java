package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Stands in for GPUImage's filter group: its filters run one after another in the order added. */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    Bitmap apply(Bitmap source) {
        Bitmap current = super.apply(source);
        for (GPUImageFilter filter : filters) {
            Bitmap next = filter.apply(current);
            current.recycle();
            current = next;
        }
        return current;
    }
}
