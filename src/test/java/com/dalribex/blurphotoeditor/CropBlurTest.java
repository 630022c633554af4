/*
 * Drives the crop blur screen reached from the shape blur's crop button. A finger path drawn on
 * the edit view marks a region that stays sharp while the rest is blurred, reset hides the result,
 * and done hands a path to the effects fragment in its "param2" argument. open() and effectsPath()
 * are static and package-visible, and sharpEdge comes from SecondActivityTest.
 */
package com.dalribex.blurphotoeditor;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnoza.templates.Utils_Classes.AppUtils;
import com.dalribex.blurphotoeditor.watersample.EffectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalribex.blurphotoeditor.SecondActivityTest.sharpEdge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropBlurTest {

    /** From the launcher through the shape blur's crop button. */
    static CropBlur open(int w, int h) throws Exception {
        // The width goes into the file name, so pictures of different sizes get different files.
        SecondActivity shape = Robolectric.buildActivity(SecondActivity.class,
                StartActivityTest.pick(1, Pictures.make("crop" + w + ".jpg", w, h))).setup().get();
        shape.findViewById(R.id.cropblur).performClick();
        // The crop screen is built from the intent the shape editor started.
        CropBlur crop = Robolectric.buildActivity(CropBlur.class, shadowOf(shape).getNextStartedActivity()).setup().visible().get();
        StartApp.settle();
        return crop;
    }

    static String effectsPath(CropBlur crop) throws Exception {
        crop.findViewById(R.id.donebutton).performClick();
        StartApp.settle();
        // The effects fragment is found by its simple class name as tag.
        Fragment effects = crop.getFragmentManager().findFragmentByTag(EffectFragment.class.getSimpleName());
        return effects.getArguments().getString("param2");
    }

    @Test
    public void pathStaysSharpInsideBlurredOutsideResetAndDone() throws Exception {
        CropBlur crop = open(300, 400);
        // The drawing view is the first child of the edit layout.
        View view = ((ViewGroup) crop.findViewById(R.id.cropeditviewlayout)).getChildAt(0);
        // A rectangle from x 60 to 140 and y 150 to 250, traced corner by corner after a down on
        // the first corner and closed by an up at (60, 250).
        float[][] outline = {{60, 150}, {140, 150}, {140, 250}, {60, 250}};
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, outline[0][0], outline[0][1], 0));
        for (float[] p : outline) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 60, 250, 0));
        crop.findViewById(R.id.blurimage).performClick();
        StartApp.settle();
        StartApp.screenshot(crop, "crop_blurred");
        Bitmap shown = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.finalimageview)).getDrawable()).getBitmap();
        // (80, 213) lies inside the traced rectangle's x range and must stay sharp; (240, 213)
        // lies outside and must be blurred.
        assertTrue(sharpEdge(shown, 80, 213));
        assertFalse(sharpEdge(shown, 240, 213));
        // The blurred result is written to the temp folder at the shown bitmap's height.
        assertTrue(crop.tempimagepath.startsWith(AppUtils.FOLDER_NAME_TEMP));
        assertEquals(shown.getHeight(), BitmapFactory.decodeFile(crop.tempimagepath).getHeight());

        crop.findViewById(R.id.resetimage).performClick();
        StartApp.settle();
        assertEquals(View.GONE, crop.findViewById(R.id.finalimageview).getVisibility());
        // After reset, done passes the original imagePath instead of the temp file.
        assertEquals(crop.imagePath, effectsPath(crop));
        StartApp.screenshot(crop, "crop_reset_done");
        assertNull(ShadowToast.getLatestToast());
    }

    /** With no cut made, done saves the picture itself into the app's folder for the effects. */
    @Test
    public void doneWithoutACutSavesThePicture() throws Exception {
        CropBlur crop = open(400, 300);
        String saved = effectsPath(crop);
        StartApp.screenshot(crop, "crop_done");
        assertTrue(saved.startsWith(AppUtils.FOLDER_NAME));
        // The picture is saved at 240 px high from a 400x300 source, so saving changes its size.
        assertEquals(240, BitmapFactory.decodeFile(saved).getHeight());
    }
}
