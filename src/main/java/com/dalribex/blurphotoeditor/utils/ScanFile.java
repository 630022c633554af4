package com.dalribex.blurphotoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves edited pictures into the app's folders and hands them to the media scanner.
 */
public class ScanFile {

    /**
     * Writes the bitmap as a JPEG of the given quality under a new name in folder, making the
     * folder when missing, and returns the file's path. The path is returned even when writing
     * failed; the callers check that the file exists.
     */
    public String saveImageSdcard(Context context, String folder, int quality, Bitmap bitmap) {
        File dir = new File(folder);
        dir.mkdirs();
        long stamp = System.currentTimeMillis();
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        while (file.exists()) {
            file = new File(dir, "IMG_" + (++stamp) + ".jpg");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        return file.getPath();
    }
}
