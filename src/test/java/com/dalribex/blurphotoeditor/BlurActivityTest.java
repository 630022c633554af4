/*
 * Exercises the brush blur screen, which stacks a sharp top layer (blur_image1) over a blurred one
 * (blur_image). Strokes make the top layer see-through so the blur shows, and createFinalImage
 * merges both layers. open() builds the screen and snapshots the sharp bitmap and its size, and
 * every helper uses them. stroke maps bitmap points to view points through the image matrix,
 * sharpAt compares a middle-row pixel with the snapshot, and cleared counts see-through pixels on
 * that row. The tests cover the stroke, the blur slider, brush size, zoom, undo, reset, done,
 * back, and a file that is not an image.
 */
package com.dalribex.blurphotoeditor;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alnoza.templates.Utils_Classes.AppUtils;
import com.dalribex.blurphotoeditor.utils.BlurFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The brush blur, opened from the start screen on a picked picture. */
@RunWith(RobolectricTestRunner.class)
public class BlurActivityTest {

    private BlurActivity a;
    /**
     * Set by open(): a copy of the top layer before any stroke, since strokes change the layer
     * that cleared() and later checks read.
     */
    private Bitmap sharp;
    /**
     * Size of the layer's bitmap, read after loading rather than taken from the size passed to
     * open.
     */
    private int w, h;

    private void open(int width, int height) throws Exception {
        // visible() attaches the window so the views are laid out and their image matrices exist
        // before touches are mapped.
        a = Robolectric.buildActivity(BlurActivity.class, StartActivityTest.pick(0, Pictures.make("p.jpg", width, height))).setup().visible().get();
        StartApp.settle();
        // The copy is taken after settling, so it holds the loaded picture.
        sharp = layer(R.id.blur_image1).copy(Bitmap.Config.ARGB_8888, false);
        w = sharp.getWidth();
        h = sharp.getHeight();
    }

    private Bitmap layer(int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** A finger dragged on the top layer down the line x of its bitmap, from h/3 to 2h/3. */
    private void stroke(float x) {
        View top = a.findViewById(R.id.blur_image1);
        // Bitmap points (x, h/3) and (x, 2h/3); for h = 400 that is y 133.3 to 266.7.
        float[] p = {x, h / 3f, x, h * 2 / 3f};
        ((ImageView) top).getImageMatrix().mapPoints(p);
        drag(top, p[0], p[1], 0, p[3] - p[1]);
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        // Sends a down, ten equal moves one millisecond apart, and an up; for dy = 100 the moves
        // land at y + 10, y + 20, up to y + 100, and the up repeats the end point.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Whether b at (x, h/2) is within a few levels of the sharp picture. */
    private boolean sharpAt(Bitmap b, int x) {
        int p = b.getPixel(x, h / 2), q = sharp.getPixel(x, h / 2);
        // The three channel differences are summed; for example 10 + 8 + 5 = 23 counts as sharp
        // and 24 does not.
        return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q)) < 24;
    }

    /** Pixels of the top layer's row h/2 that strokes have made see-through. */
    private int cleared() {
        int n = 0;
        for (int x = 0; x < w; x++) {
            // Alpha below 128 counts as cleared; the layer is fetched again on each pass, so the
            // current drawable is read.
            n += Color.alpha(layer(R.id.blur_image1).getPixel(x, h / 2)) < 128 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void strokeRevealsTheBlurOnlyWhereDrawn() throws Exception {
        open(300, 400);
        stroke(w / 4f);
        StartApp.screenshot(a, "brush-stroke");
        Bitmap merged = a.createFinalImage();
        // Points 6 px either side of the stroke line must both be blurred, so the default brush
        // covers at least 12 px there; the same offsets at 3w/4, never drawn on, stay sharp.
        assertFalse(sharpAt(merged, w / 4 - 6));
        assertFalse(sharpAt(merged, w / 4 + 6));
        assertTrue(sharpAt(merged, w * 3 / 4 - 6));
        assertTrue(sharpAt(merged, w * 3 / 4 + 6));
    }

    @Test
    public void sliderReleaseReblursAtItsValueWithZeroRaisedToOne() throws Exception {
        open(400, 300);
        // The lower layer already starts blurred before the slider is touched.
        assertFalse(sharpAt(layer(R.id.blur_image), w / 4 + 6));
        SeekBar bar = a.findViewById(R.id.blur_seekbar);
        // Start, set to 0, then stop, as a finger would; the reblur happens on release.
        a.onStartTrackingTouch(bar);
        bar.setProgress(0);
        a.onStopTrackingTouch(bar);
        // The expected bitmap is fastblur of the sharp snapshot at radius 1, so progress 0 must be
        // used as 1 and the blur must start from the sharp picture.
        assertTrue(layer(R.id.blur_image).sameAs(new BlurFilter().fastblur(sharp, 1)));
    }

    @Test
    public void brushSliderWidensTheStroke() throws Exception {
        open(300, 400);
        stroke(w / 4f);
        int narrow = cleared();
        click(R.id.adjuctLayout);
        SeekBar size = a.findViewById(R.id.brushsize_seekbar);
        // setProgress alone does not call the start and stop tracking callbacks, so the listener
        // is fetched through the shadow and called around it.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(size).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(size);
        size.setProgress(70);
        listener.onStopTrackingTouch(size);
        // The second stroke, at 3w/4, does not overlap the first at w/4.
        stroke(w * 3 / 4f);
        StartApp.screenshot(a, "brush-size");
        // The new stroke's share is cleared() - narrow; with narrow = 20 the total must exceed 60
        // pixels.
        assertTrue(cleared() - narrow > 2 * narrow);
    }

    @Test
    public void zoomModePansBothLayersAndDrawsNothing() throws Exception {
        open(400, 300);
        click(R.id.zoomLayout);
        ImageView top = a.findViewById(R.id.blur_image1);
        float[] before = new float[9], after = new float[9];
        top.getImageMatrix().getValues(before);
        drag(top, 100, 100, 40, 30);
        top.getImageMatrix().getValues(after);
        StartApp.screenshot(a, "brush-zoom");
        // Matrix values 2 and 5 are the x and y translations, so the drag of (40, 30) must pan by
        // exactly that.
        assertEquals(before[2] + 40, after[2], 0.01);
        assertEquals(before[5] + 30, after[5], 0.01);
        // The lower layer carries an equal matrix, so both layers stay aligned after the pan.
        assertEquals(top.getImageMatrix(), ((ImageView) a.findViewById(R.id.blur_image)).getImageMatrix());
        // In zoom mode the drag leaves the top layer's pixels untouched.
        assertTrue(layer(R.id.blur_image1).sameAs(sharp));
    }

    @Test
    public void undoModeBringsTheSharpPictureBack() throws Exception {
        open(300, 400);
        stroke(w / 4f);
        // Undo mode: stroking the same line again must restore the sharp picture there.
        click(R.id.eraselayout);
        stroke(w / 4f);
        StartApp.screenshot(a, "brush-undo");
        Bitmap merged = a.createFinalImage();
        assertTrue(sharpAt(merged, w / 4 - 6));
        assertTrue(sharpAt(merged, w / 4 + 6));
    }

    @Test
    public void resetAsksFirstAndResetsOnYes() throws Exception {
        open(300, 400);
        stroke(w / 4f);
        click(R.id.resetfloatingbutton);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // While the dialog is only showing, the stroke is still present.
        assertFalse(sharpAt(a.createFinalImage(), w / 4 + 6));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        // Confirming the dialog brings the top layer back to the snapshot.
        assertTrue(layer(R.id.blur_image1).sameAs(sharp));
    }

    @Test
    public void doneSavesTheMergedPictureAndOpensTheEffects() throws Exception {
        open(400, 300);
        stroke(w / 4f);
        click(R.id.floatindonebutton);
        StartApp.settle();
        StartApp.screenshot(a, "brush-done");
        Fragment effects = a.getFragmentManager().findFragmentByTag("EffectFragment");
        // The fragment is tagged "EffectFragment" and placed in the effects_layout container.
        assertEquals(R.id.effects_layout, effects.getId());
        // The "param2" argument holds the merged picture's path in the temp folder.
        String path = effects.getArguments().getString("param2");
        assertTrue(path.startsWith(AppUtils.FOLDER_NAME_TEMP));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved file is sampled at the snapshot's coordinates, so it must keep the layer's
        // size and the stroke pattern.
        assertFalse(sharpAt(saved, w / 4 + 6));
        assertTrue(sharpAt(saved, w * 3 / 4 + 6));
    }

    @Test
    public void backLeavesTheEffectsForTheEditorThenAsksBeforeLeavingIt() throws Exception {
        open(300, 400);
        click(R.id.floatindonebutton);
        StartApp.settle();
        a.onBackPressed();
        StartApp.settle();
        // The first back removes the effects fragment and shows the editor layout again.
        assertNull(a.getFragmentManager().findFragmentByTag("EffectFragment"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.maainlayout).getVisibility());
        // Negative runs first so the activity is still open when positive is tested; only positive
        // finishes it.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            a.onBackPressed();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(ask.isShowing());
            ask.getButton(button).performClick();
            StartApp.settle();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, a.isFinishing());
        }
    }

    @Test
    public void aFileThatIsNoImageEndsInNotSupported() throws Exception {
        // The 1x1 picture serves only to find the pictures folder; a text file is written beside
        // it.
        File text = new File(Pictures.make("x", 1, 1).getParentFile(), "notes.txt");
        try (FileWriter out = new FileWriter(text)) {
            out.write("not a picture");
        }
        a = Robolectric.buildActivity(BlurActivity.class, StartActivityTest.pick(0, text)).setup().get();
        // The screen reports the unreadable file with a toast and finishes during setup.
        assertEquals("Image not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
