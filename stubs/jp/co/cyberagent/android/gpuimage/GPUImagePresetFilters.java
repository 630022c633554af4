package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/**
 * Stands in for the preset filters built on GPUImage that the effects screen's presets (1977 ...
 * Xproll) use: one filter class per preset, since the screen tells presets apart by class. Each
 * is one colour matrix: saturation, then contrast about mid-grey, then a gain and a lift (0..255)
 * for red, green and blue.
 */
public final class GPUImagePresetFilters {

    private GPUImagePresetFilters() {
    }

    static ColorMatrix look(float saturation, float contrast, float gainR, float gainG, float gainB,
                            float liftR, float liftG, float liftB) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float mid = 127.5f * (1f - contrast);
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast * gainR, 0, 0, 0, mid * gainR + liftR,
                0, contrast * gainG, 0, 0, mid * gainG + liftG,
                0, 0, contrast * gainB, 0, mid * gainB + liftB,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    /** Faded, pink-red cast. */
    public static class Preset1977 extends GPUImageColorMatrixFilter {
        public Preset1977() {
            super(look(1.1f, 0.85f, 1.1f, 0.95f, 1f, 30, 5, 20));
        }
    }

    /** Brighter, slightly cool. */
    public static class PresetAmaro extends GPUImageColorMatrixFilter {
        public PresetAmaro() {
            super(look(1.2f, 1f, 1f, 1.05f, 1.1f, 15, 15, 25));
        }
    }

    /** Muted, yellowish. */
    public static class PresetBrannan extends GPUImageColorMatrixFilter {
        public PresetBrannan() {
            super(look(0.6f, 1.15f, 1.1f, 1.05f, 0.8f, 10, 5, 0));
        }
    }

    /** Washed warm, like an old print. */
    public static class PresetEarlybird extends GPUImageColorMatrixFilter {
        public PresetEarlybird() {
            super(look(0.5f, 0.9f, 1.15f, 0.95f, 0.7f, 25, 15, 5));
        }
    }

    /** Strong contrast and colour, warm. */
    public static class PresetHefe extends GPUImageColorMatrixFilter {
        public PresetHefe() {
            super(look(1.3f, 1.3f, 1.1f, 1f, 0.9f, 0, 0, 0));
        }
    }

    /** Cool blue. */
    public static class PresetHudson extends GPUImageColorMatrixFilter {
        public PresetHudson() {
            super(look(1.1f, 1.05f, 0.9f, 1f, 1.2f, 0, 5, 25));
        }
    }

    /** Black and white. */
    public static class PresetInkwell extends GPUImageColorMatrixFilter {
        public PresetInkwell() {
            super(look(0f, 1.1f, 1f, 1f, 1f, 0, 0, 0));
        }
    }

    /** Hard contrast, saturated. */
    public static class PresetLomo extends GPUImageColorMatrixFilter {
        public PresetLomo() {
            super(look(1.5f, 1.4f, 1f, 1f, 1f, 0, 0, -10));
        }
    }

    /** Hot orange. */
    public static class PresetLordKelvin extends GPUImageColorMatrixFilter {
        public PresetLordKelvin() {
            super(look(1.1f, 1f, 1.3f, 1f, 0.6f, 20, 10, -10));
        }
    }

    /** Pink and cream, soft. */
    public static class PresetNashville extends GPUImageColorMatrixFilter {
        public PresetNashville() {
            super(look(0.9f, 0.85f, 1f, 0.9f, 0.85f, 45, 20, 40));
        }
    }

    /** Bright golden glow. */
    public static class PresetRise extends GPUImageColorMatrixFilter {
        public PresetRise() {
            super(look(0.9f, 0.95f, 1.05f, 1.05f, 0.95f, 30, 25, 10));
        }
    }

    /** Flat and faded. */
    public static class PresetSierra extends GPUImageColorMatrixFilter {
        public PresetSierra() {
            super(look(0.7f, 0.75f, 1f, 1f, 1f, 20, 15, 15));
        }
    }

    /** Dark with a purple cast. */
    public static class PresetSutro extends GPUImageColorMatrixFilter {
        public PresetSutro() {
            super(look(0.6f, 1.1f, 0.85f, 0.7f, 0.85f, 0, 0, 0));
        }
    }

    /** Burnt red-orange. */
    public static class PresetToaster extends GPUImageColorMatrixFilter {
        public PresetToaster() {
            super(look(1.2f, 1.2f, 1.25f, 0.85f, 0.7f, 30, 0, -20));
        }
    }

    /** Gentle warm fade. */
    public static class PresetValencial extends GPUImageColorMatrixFilter {
        public PresetValencial() {
            super(look(0.9f, 0.95f, 1.08f, 1f, 0.9f, 15, 8, 0));
        }
    }

    /** Cross-processed: green-yellow, hard, saturated. */
    public static class PresetXproll extends GPUImageColorMatrixFilter {
        public PresetXproll() {
            super(look(1.4f, 1.3f, 1f, 1.1f, 0.75f, 0, 10, 0));
        }
    }
}
