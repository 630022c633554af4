package com.kbeanie.imagechooser.api;

/**
 * Stands in for the image-chooser library's result (com.kbeanie:image-chooser-library, not served
 * here): the file path of the picture a user chose.
 */
public class ChosenImage {

    private final String filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
