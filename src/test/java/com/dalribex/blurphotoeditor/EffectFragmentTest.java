/*
 * Tests the effects fragment as hosted by ApplyStickerWithEffectsActivity and, in the last test,
 * by SecondActivity. It covers the adjustment sliders, the preset gallery, rotation, watermark
 * placement, stickers, the delete and back dialogs, and saving to the share screen. The helpers
 * encode the screen's timing. tap() idles the main looper 1.1 s after each click so the panel
 * slides finish. pickIn() sleeps a real second to outlast the tap lock, then settles twice for the
 * background render. slide() presses the slider at a fraction of its track. Pixel checks use
 * near(), a summed channel tolerance of 60.
 */
package com.dalribex.blurphotoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bramerel.sharekit.Photoshare;
import com.dalribex.blurphotoeditor.watersample.EffectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.dalribex.blurphotoeditor.StartApp.screenshot;
import static com.dalribex.blurphotoeditor.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The effects screen, reached from the launcher's "Stickers and effects" on a picture made here. */
@RunWith(RobolectricTestRunner.class)
public class EffectFragmentTest {

    static Activity open(int w, int h) throws Exception {
        // Entry 2 of pick opens the stickers-and-effects host.
        Intent editor = StartActivityTest.pick(2, Pictures.make("fx.jpg", w, h));
        Activity a = Robolectric.buildActivity(ApplyStickerWithEffectsActivity.class, editor).setup().visible().get();
        settle();
        return a;
    }

    static Bitmap shown(Activity a) {
        // The picture shown by the fragment, read from the rlSelectedFrameEffect view.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.rlSelectedFrameEffect)).getDrawable()).getBitmap();
    }

    /** Lets the panels' 1 s slide animations run out. */
    static void later() {
        // idleFor advances the looper clock 100 ms past the 1 s animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        later();
    }

    /** A finger put down and lifted at fraction f of the slider. */
    static void slide(Activity a, float f) {
        SeekBar bar = a.findViewById(R.id.seekBarsam);
        // Maps f onto the track between the paddings; with width 500, padding 16 each side and f =
        // 0.9, x = 16 + 0.9 * 468 = 437.2.
        float x = bar.getPaddingLeft() + f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A down and an up at the same spot with no moves between them, so the slider jumps
        // straight to that value.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Taps a gallery item; effects wait out the screen's 900 ms tap lock and render in the background. */
    static void pickIn(Activity a, int galleryId, int position) throws Exception {
        // Sleeps 1000 ms of real time, longer than the 900 ms lock.
        Thread.sleep(1000);
        Gallery g = a.findViewById(galleryId);
        // No child view is passed; the position is also given as the id.
        g.performItemClick(null, position, position);
        // Two settles let both the background render and the main-thread work that follows it run.
        settle();
        settle();
    }

    static boolean near(int c1, int c2) {
        return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
                + Math.abs(Color.blue(c1) - Color.blue(c2)) < 60;
    }

    @Test
    public void eachAdjustmentsSliderChangesThePictureOnce() throws Exception {
        Activity a = open(300, 400);
        tap(a, R.id.btnEffectsopen);
        int[] adjustments = {R.id.contrastlayout, R.id.huelayout, R.id.sepialayout, R.id.sharpnesslayout, R.id.saturationlayout};
        // Slider fraction for each adjustment, in the same order.
        float[] to = {0.9f, 0.6f, 0.8f, 0.9f, 0f};
        for (int i = 0; i < adjustments.length; i++) {
            // A copy, so the comparison uses the picture as it was before this adjustment.
            Bitmap before = shown(a).copy(Bitmap.Config.ARGB_8888, false);
            tap(a, adjustments[i]);
            assertTrue(a.findViewById(R.id.seekBarsam).isShown());
            slide(a, to[i]);
            assertFalse(before.sameAs(shown(a)));
            if (i == 0) {
                // Contrast 1.8 once: green 90 -> 1.8 * (90 - 127.5) + 127.5 = 60 (twice would give ~9).
                int green = Color.green(shown(a).getPixel(5, 5));
                assertTrue(green + "", Math.abs(green - 60) < 12);
            }
            // Closes the slider panel before the next adjustment is opened.
            tap(a, R.id.fab_close_effectfillter);
        }
        screenshot(a, "fx_adjusted");
    }

    @Test
    public void presetAppliesOverTheAdjustmentsAndRendersAgainOnlyForAnotherPreset() throws Exception {
        Activity a = open(300, 400);
        tap(a, R.id.btnEffectsopen);
        tap(a, R.id.contrastlayout);
        slide(a, 0.9f);
        // Closed twice, once for the contrast slider and once for the adjustments panel, before
        // the presets are opened.
        tap(a, R.id.fab_close_effectfillter);
        tap(a, R.id.fab_close_effectfillter);
        tap(a, R.id.btnEffects);
        // Gallery position 7 is the preset the comment below checks.
        pickIn(a, R.id.effectsGallery, 7);
        Bitmap inkwell = shown(a);
        int corner = inkwell.getPixel(5, 5);
        // Inkwell (grey, contrast 1.1) over the contrast-adjusted blue: about 54, not the 81 of the bare picture.
        assertEquals(Color.red(corner), Color.blue(corner));
        assertTrue(Color.red(corner) + "", Math.abs(Color.red(corner) - 54) < 10);
        screenshot(a, "fx_inkwell");
        pickIn(a, R.id.effectsGallery, 7);
        // Picking the same preset again must return the very same bitmap object, meaning no new
        // render.
        assertSame(inkwell, shown(a));
        pickIn(a, R.id.effectsGallery, 14);
        corner = shown(a).getPixel(5, 5);
        // Position 14 is a colour preset, so red and blue differ in the corner.
        assertTrue(Color.red(corner) != Color.blue(corner));
        screenshot(a, "fx_toaster");
    }

    @Test
    public void rotateTurnsAQuarterEachTapAndLaterRendersKeepTheCount() throws Exception {
        Activity a = open(300, 400);
        tap(a, R.id.imagerotatelayout);
        Bitmap b = shown(a);
        // One tap turns the 300x400 picture wider than tall, with strong red 3 px from the left
        // edge on the middle row.
        assertTrue(b.getWidth() > b.getHeight());
        assertTrue(Color.red(b.getPixel(3, b.getHeight() / 2)) > 200);
        tap(a, R.id.imagerotatelayout);
        tap(a, R.id.imagerotatelayout);
        tap(a, R.id.btnEffectsopen);
        tap(a, R.id.saturationlayout);
        slide(a, 0.6f);
        b = shown(a);
        screenshot(a, "fx_rotated");
        // Four taps in all: the picture is still landscape after the saturation render, and the
        // red is now at the right edge, so the render keeps the rotation count.
        assertTrue(b.getWidth() > b.getHeight());
        assertTrue(Color.red(b.getPixel(b.getWidth() - 3, b.getHeight() / 2)) > 200);
    }

    @Test
    public void watermarkSitsInsideTheDrawnPicturesCornerWhicheverSideBindsIt() throws Exception {
        // One portrait and one wide picture, so width limits the drawn picture once and height
        // limits it once.
        for (int[] size : new int[][]{{300, 400}, {600, 250}}) {
            Activity a = open(size[0], size[1]);
            View picture = a.findViewById(R.id.frame1), mark = a.findViewById(R.id.water_mark_img);
            // The watermark's right and bottom edges must sit 18 px inside the picture's, within 2
            // px.
            assertTrue(Math.abs(picture.getRight() - 18 - mark.getRight()) <= 2);
            assertTrue(Math.abs(picture.getBottom() - 18 - mark.getBottom()) <= 2);
        }
    }

    @Test
    public void stickerFromThePanelLandsOnThePictureAndMovesWithTheFinger() throws Exception {
        Activity a = open(600, 250);
        tap(a, R.id.btnsticker);
        ViewGroup panel = a.findViewById(R.id.sticker_fragment_holder);
        assertTrue(panel.isShown());
        ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        tap(a, R.id.floating_sticker_frag_done);
        ViewGroup frame = a.findViewById(R.id.frame1);
        // The added sticker becomes the picture frame's first child.
        View sticker = frame.getChildAt(0);
        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        // The sticker centre in window coordinates, because the touches go through the decor view.
        float x = at[0] + sticker.getWidth() / 2f, y = at[1] + sticker.getHeight() / 2f;
        float left = sticker.getX();
        assertTrue(left >= 0 && left + sticker.getWidth() <= frame.getWidth());
        assertTrue(sticker.getY() >= 0 && sticker.getY() + sticker.getHeight() <= frame.getHeight());
        View window = a.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x - 40, y, 0));
        // The sticker must follow the 40 px move to the left, within 1 px.
        assertEquals(left - 40, sticker.getX(), 1);
        screenshot(a, "fx_sticker");
    }

    @Test
    public void deleteAsksBeforeLeaving() throws Exception {
        Activity a = open(300, 400);
        // Negative runs first so the activity is still open when positive is tested.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            tap(a, R.id.btndelete);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            later();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, a.isFinishing());
        }
    }

    @Test
    public void backAsksBeforeLeavingAndNoKeepsThePictureBeingEdited() throws Exception {
        Activity a = open(300, 400);
        // The picture being edited is the file named in the fragment's "param2" argument.
        File picture = new File(a.getFragmentManager().findFragmentByTag("EffectFragment").getArguments().getString("param2"));
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            a.onBackPressed();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            later();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, a.isFinishing());
            // Yes finishes the screen and removes the file; no keeps both.
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, picture.exists());
        }
    }

    @Test
    public void saveWritesThePictureWithStickerAndChosenWatermarkAndHandsItToTheHost() throws Exception {
        Activity a = open(300, 400);
        tap(a, R.id.btn_water_mrk);
        // Picks watermark item 5 from the background gallery, then closes its panel.
        pickIn(a, R.id.bg_Gallery, 5);
        tap(a, R.id.fab_close_effectfillter);
        tap(a, R.id.btnsticker);
        ViewGroup panel = a.findViewById(R.id.sticker_fragment_holder);
        ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        tap(a, R.id.floating_sticker_frag_done);
        Bitmap picture = shown(a);
        tap(a, R.id.effect_save_next_fab_btn);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        // The share intent's data points at the written file, which is decoded for checks.
        Bitmap saved = BitmapFactory.decodeFile(share.getData().getPath());
        assertEquals(picture.getWidth(), saved.getWidth());
        // Also writes the saved picture out as a PNG for viewing.
        saved.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screens/fx_saved.png"));
        Bitmap mark = BitmapFactory.decodeResource(a.getResources(), R.drawable.blurred_ae);
        Bitmap heart = BitmapFactory.decodeResource(a.getResources(), R.drawable.sticker_heart);
        // The watermark drawable's pixel (32, 32) must match the saved pixel 52 px in from the
        // bottom-right corner.
        assertTrue(near(mark.getPixel(32, 32), saved.getPixel(saved.getWidth() - 52, saved.getHeight() - 52)));
        // The heart sticker's pixel (32, 32) must match the saved picture's centre.
        assertTrue(near(heart.getPixel(32, 32), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        // The top-left corner must still match the picture as it was shown.
        assertTrue(near(picture.getPixel(5, 5), saved.getPixel(5, 5)));
    }

    @Test
    public void worksInTheShapeBlurHostToo() throws Exception {
        Intent editor = StartActivityTest.pick(1, Pictures.make("shape.jpg", 300, 400));
        Activity a = Robolectric.buildActivity(SecondActivity.class, editor).setup().visible().get();
        settle();
        tap(a, R.id.shapeblur);
        // Picks the shape blur and finishes it, which brings up the effects fragment in this host.
        tap(a, R.id.floatdoneshape);
        settle();
        assertNotNull(a.getFragmentManager().findFragmentByTag(EffectFragment.class.getSimpleName()));
        tap(a, R.id.btnEffects);
        pickIn(a, R.id.effectsGallery, 7);
        int c = shown(a).getPixel(5, 5);
        // Preset 7 is grey here too, so red equals blue.
        assertEquals(Color.red(c), Color.blue(c));
        screenshot(a, "fx_in_shape");
        tap(a, R.id.effect_save_next_fab_btn);
        // Read from the for-result record, so this host must start the share screen with
        // startActivityForResult.
        assertEquals(Photoshare.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
