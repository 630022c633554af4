package com.dalribex.blurphotoeditor;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.Utils_Classes.AppUtils;
import com.dalribex.blurphotoeditor.watersample.EffectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

    static final int BLUE = Color.rgb(30, 90, 200);

    /** True when the pixel is within 20 of rgb in each channel. */
    static boolean is(Bitmap b, int x, int y, int rgb) {
        int c = b.getPixel(x, y);
        return Math.abs(Color.red(c) - Color.red(rgb)) < 20 && Math.abs(Color.green(c) - Color.green(rgb)) < 20
                && Math.abs(Color.blue(c) - Color.blue(rgb)) < 20;
    }

    /** True when the picture's vertical yellow/blue edge at x is sharp in row y. */
    static boolean sharpEdge(Bitmap b, int x, int y) {
        boolean leftEdge = x < b.getWidth() / 2;
        return is(b, x - 3, y, leftEdge ? BLUE : Color.YELLOW) && is(b, x + 3, y, leftEdge ? Color.YELLOW : BLUE);
    }

    /** Opens the shape blur from the launcher on a w x h picture and picks the square shape. */
    static SecondActivity openWithSquare(int w, int h) throws Exception {
        Intent intent = StartActivityTest.pick(1, Pictures.make("shape" + w + ".jpg", w, h));
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class, intent).setup().visible().get();
        StartApp.settle();
        activity.findViewById(R.id.shapeblur).performClick();
        StartApp.settle();
        RecyclerView shapes = activity.findViewById(R.id.recycler_viewshape);
        shapes.findViewHolderForAdapterPosition(4).itemView.performClick();
        StartApp.settle();
        return activity;
    }

    static Bitmap shown(SecondActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void dragResizeDoneAndCrop() throws Exception {
        SecondActivity activity = openWithSquare(300, 400);
        Bitmap picture = shown(activity);
        assertFalse(sharpEdge(picture, 80, 213));
        View image = activity.findViewById(R.id.imageView);
        // 320x427 shown at 283x378; the code puts the mask's corner 70 px up-left of centring it
        // under the finger: (50, 141), a 106 square over the yellow's left edge.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 230, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 240, 0));
        StartApp.settle();
        picture = shown(activity);
        assertTrue(sharpEdge(picture, 80, 213));
        assertFalse(sharpEdge(picture, 240, 213));
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(250);
        StartApp.settle();
        StartApp.screenshot(activity, "shape_drag_resize");
        picture = shown(activity);
        assertTrue(sharpEdge(picture, 240, 213));

        activity.findViewById(R.id.floatdoneshape).performClick();
        StartApp.settle();
        StartApp.screenshot(activity, "shape_done");
        Fragment effects = activity.getFragmentManager().findFragmentByTag(EffectFragment.class.getSimpleName());
        String saved = effects.getArguments().getString("param2");
        assertTrue(saved.startsWith(AppUtils.FOLDER_NAME_TEMP));
        assertEquals(image.getWidth(), BitmapFactory.decodeFile(saved).getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.mainLayout).getVisibility());

        activity.findViewById(R.id.cropblur).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropBlur.class.getName(), crop.getComponent().getClassName());
        assertEquals(activity.getIntent().getStringExtra("image"), crop.getStringExtra("image"));
    }

    /** A 320x160 picture: the first mask is 160 / 3 = 53 square, its corner at (160 - 26, 80 - 26). */
    @Test
    public void firstMaskIsAThirdCentredAndTheSliderNeverShrinksIt() throws Exception {
        SecondActivity activity = openWithSquare(400, 200);
        assertArrayEquals(new int[]{134, 53}, sharp(shown(activity), true, 80));
        assertArrayEquals(new int[]{54, 53}, sharp(shown(activity), false, 160));
        SeekBar slider = activity.findViewById(R.id.seekBar);
        slider.setProgress(80);
        StartApp.settle();
        assertArrayEquals(new int[]{134, 80}, sharp(shown(activity), true, 80));
        slider.setProgress(10);
        StartApp.settle();
        assertArrayEquals(new int[]{134, 53}, sharp(shown(activity), true, 80));
    }

    /** First index and count of the unmixed yellow (sharp) pixels in row or column `at`. */
    static int[] sharp(Bitmap b, boolean row, int at) {
        int first = -1, count = 0;
        for (int i = 0; i < (row ? b.getWidth() : b.getHeight()); i++) {
            if (Color.blue(row ? b.getPixel(i, at) : b.getPixel(at, i)) < 12) {
                first = first < 0 ? i : first;
                count++;
            }
        }
        return new int[]{first, count};
    }

    @Test
    public void aFileThatIsNoImageEndsInNotSupported() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        try (FileWriter out = new FileWriter(text)) {
            out.write("not a picture");
        }
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class, StartActivityTest.pick(1, text)).setup().get();
        assertEquals("Image not suported", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
