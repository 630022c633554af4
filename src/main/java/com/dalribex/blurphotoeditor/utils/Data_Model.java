package com.dalribex.blurphotoeditor.utils;

/**
 * One entry of the shape list: the overlay drawable shown for it.
 */
public class Data_Model {
    private final Integer drawable;

    public Data_Model(Integer drawable) {
        this.drawable = drawable;
    }

    public Integer getDrawable() {
        return drawable;
    }
}
