/*
 * Checks the mirror screen opened from the effects screen. Each of its eleven layout buttons shows
 * a square holding the picture either mirrored or repeated across a seam, and done returns the new
 * picture to the host under request code 9. open() keeps the host and its recorded for-result
 * start in fields, so the second test can replay the result into the host. same() compares every
 * pixel of the drawn square with its partner across the seam.
 */
package com.dalribex.blurphotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MirrorClassTest {

    Activity host;
    /**
     * The host's recorded start of MirrorClass, kept for its request code and for replaying the
     * result.
     */
    ShadowActivity.IntentForResult started;

    /** Opens the effects screen from the launcher on a picture and taps its mirror control. */
    MirrorClass open() throws Exception {
        host = Robolectric.buildActivity(ApplyStickerWithEffectsActivity.class,
                StartActivityTest.pick(2, Pictures.make("mirror.jpg", 300, 400))).setup().visible().get();
        StartApp.settle();
        host.findViewById(R.id.btnmirror).performClick();
        started = shadowOf(host).getNextStartedActivityForResult();
        // The mirror screen is built from the intent the host started.
        return Robolectric.buildActivity(MirrorClass.class, started.intent).setup().visible().get();
    }

    /** True when every pixel of the square equals its partner across the seam (vertical: across
     *  the horizontal centre line): its mirror image when mirrored, the pixel half a side on when
     *  repeated. */
    static boolean same(Bitmap b, boolean vertical, boolean mirrored) {
        int w = b.getWidth();
        for (int i = 0; i < w; i++)
            for (int j = 0; j < w / 2; j++) {
                // Partner column or row: for w = 400 and j = 10, mirrored gives 389 and repeated
                // gives 210.
                int k = mirrored ? w - 1 - j : j + w / 2;
                // Vertical compares down a column, swapping the y index; otherwise it compares
                // along a row, swapping x.
                if (vertical ? b.getPixel(i, j) != b.getPixel(i, k) : b.getPixel(j, i) != b.getPixel(k, i)) return false;
            }
        return true;
    }

    @Test
    public void eachLayoutMirrorsOrRepeatsThePictureAcrossItsSeam() throws Exception {
        MirrorClass m = open();
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11};
        // One letter per button: lowercase means side by side and uppercase means top and bottom;
        // m mirrors and r repeats.
        String kinds = "mmMMmmmmrrR"; // m mirrored side by side, M top and bottom; r, R repeated
        for (int i = 0; i < buttons.length; i++) {
            m.findViewById(buttons[i]).performClick();
            StartApp.settle();
            StartApp.screenshot(m, "mirror-" + (i + 1));
            // Whichever of the two square layouts the button made visible is the one drawn.
            View square = m.findViewById(R.id.mainlayout1).getVisibility() == View.VISIBLE
                    ? m.findViewById(R.id.mainlayout1) : m.findViewById(R.id.mainlayout2);
            Bitmap b = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws the view into a bitmap so its pixels can be compared.
            square.draw(new Canvas(b));
            char k = kinds.charAt(i);
            boolean vertical = Character.isUpperCase(k), mirrored = Character.toLowerCase(k) == 'm';
            assertEquals(b.getWidth(), b.getHeight());
            assertTrue("layout " + (i + 1), same(b, vertical, mirrored));
            // The other pattern must fail, so a picture that passes both checks cannot count as
            // correct.
            assertFalse("layout " + (i + 1), same(b, vertical, !mirrored));
        }
    }

    @Test
    public void doneReopensTheEffectsScreenOnTheMirroredPictureUnderRequestNine() throws Exception {
        MirrorClass m = open();
        assertEquals(9, started.requestCode);
        m.findViewById(R.id.button2).performClick();
        StartApp.settle();
        m.findViewById(R.id.finaldone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        String path = shadowOf(m).getResultIntent().getStringExtra("imagepath");
        // Robolectric does not deliver results on its own, so the result is handed back to the
        // host by hand.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        StartApp.settle();
        StartApp.screenshot(host, "mirror-back");
        Bitmap shown = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.rlSelectedFrameEffect)).getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
        // The host now shows a square picture equal to the file named in the "imagepath" result
        // extra.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(path)));
    }
}
