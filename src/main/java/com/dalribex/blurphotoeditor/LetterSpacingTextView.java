package com.dalribex.blurphotoeditor;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The text laid on a picture in TextImageEditScreen, with adjustable letter gap and opacity.
 */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    /**
     * Puts spacing pixels between letters, at any text size.
     */
    public void setSpacing(int spacing) {
        setLetterSpacing(spacing / getTextSize());
    }

    /**
     * Sets the text's opacity, 0 (clear) to 255 (solid), keeping its colour.
     */
    @Override
    public boolean onSetAlpha(int alpha) {
        int color = getCurrentTextColor();
        setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        return true;
    }
}
