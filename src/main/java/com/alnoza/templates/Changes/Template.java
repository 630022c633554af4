package com.alnoza.templates.Changes;

/**
 * One template of the grid: the name of the drawable resource it shows.
 */
public class Template {

    private String drawable;

    public Template(String drawable) {
        this.drawable = drawable;
    }

    public String getDrawable() {
        return drawable;
    }
}
