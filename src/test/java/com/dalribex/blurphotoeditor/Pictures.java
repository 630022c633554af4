package com.dalribex.blurphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Test pictures: a JPEG with distinct colour blocks, so blur, crop and masks show. */
public class Pictures {

    /** A width x height JPEG: a blue field with a yellow square and a red stripe, in the app's files. */
    public static File make(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 90, 200));
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        paint.setColor(Color.RED);
        canvas.drawRect(0, height * 7 / 8f, width, height, paint);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
