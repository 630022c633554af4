/*
 * Loads the named asset into a byte array on AsyncTask's background thread and returns null on any
 * failure.
 */
package com.alnoza.stylebaby.gifView;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a GIF shipped in the app's assets, by name, off the main thread; null when it cannot.
 */
public class EditorGifDataDownloader extends AsyncTask<String, Void, byte[]> {
    private final Context context;

    public EditorGifDataDownloader(Context context) {
        // Only the application context is kept, so a running task holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected byte[] doInBackground(String... names) {
        // Only the first name is read; with no names the index error is caught and null is
        // returned.
        try (InputStream in = context.getAssets().open(names[0])) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the asset.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
