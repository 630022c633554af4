package com.dalribex.blurphotoeditor.watersample;

import android.app.Activity;
import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePresetFilters;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

/**
 * Hands EffectFragment the filters it applies: an adjustment by index, or a preset.
 */
public class GPUImageFilterTools {

    /**
     * Hands the listener the adjustment at index, at its neutral value (the picture stays as it
     * is until the slider moves): 0 contrast, 1 hue, 2 brightness, 3 sepia, 4 sharpen,
     * 5 saturation. No dialog is needed, as the screen's own buttons pick the index.
     */
    public static void showDialog(Activity activity, int index, OnGpuImageFilterChosenListener listener) {
        GPUImageFilter[] adjustments = {new GPUImageContrastFilter(1f), new GPUImageHueFilter(0f),
                new GPUImageBrightnessFilter(0f), new GPUImageSepiaFilter(0f),
                new GPUImageSharpenFilter(0f), new GPUImageSaturationFilter(1f)};
        listener.onGpuImageFilterChosenListener(adjustments[index]);
    }

    /**
     * Hands the listener preset 0..15, in the order of EffectFragment's filterNames after
     * "Original" (1977 ... Xproll), each its own filter class.
     */
    public void Applyeffects(int preset, Context context, OnGpuImageFilterChosenListener listener) {
        GPUImageFilter[] presets = {new GPUImagePresetFilters.Preset1977(),
                new GPUImagePresetFilters.PresetAmaro(), new GPUImagePresetFilters.PresetBrannan(),
                new GPUImagePresetFilters.PresetEarlybird(), new GPUImagePresetFilters.PresetHefe(),
                new GPUImagePresetFilters.PresetHudson(), new GPUImagePresetFilters.PresetInkwell(),
                new GPUImagePresetFilters.PresetLomo(), new GPUImagePresetFilters.PresetLordKelvin(),
                new GPUImagePresetFilters.PresetNashville(), new GPUImagePresetFilters.PresetRise(),
                new GPUImagePresetFilters.PresetSierra(), new GPUImagePresetFilters.PresetSutro(),
                new GPUImagePresetFilters.PresetToaster(), new GPUImagePresetFilters.PresetValencial(),
                new GPUImagePresetFilters.PresetXproll()};
        listener.onGpuImageFilterChosenListener(presets[preset]);
    }

    /** EffectFragment keeps a field of this type; nothing adjusts through it. */
    public static class FilterAdjuster {
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }
}
