package com.kbeanie.imagechooser.api;

/**
 * Stands in for the image-chooser library's callback (com.kbeanie:image-chooser-library, not
 * served here): told the picture a user chose, or why choosing failed.
 */
public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
