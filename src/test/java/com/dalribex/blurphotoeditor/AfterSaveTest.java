/*
 * Drives the app's editors through their save button under Robolectric and checks what a save
 * leads to. The brush blur ends on a preview fragment and shows a rating dialog only while the
 * "dialogueboolean" preference is still unset or true. The preview's first product opens a cart
 * holding that product. The shape, crop and sticker editors instead start the share screen on the
 * saved file, whose share button wraps an ACTION_SEND in a chooser. save() is shared by the tests
 * and finds the written file by taking the name that sorts last in AppUtils.FOLDER_NAME.
 */
package com.dalribex.blurphotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.stylebaby.LocalCartActivity;
import com.alnoza.stylebaby.SDKMasterPreviewProFragment;
import com.alnoza.stylebaby.utils.EditorConstant;
import com.alnoza.templates.Utils_Classes.AppUtils;
import com.bramerel.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AfterSaveTest {

    /** Taps save on the editor's effects screen; returns the picture it wrote, the newest in the app's folder. */
    private static String save(Activity editor) throws Exception {
        StartApp.settle();
        // Pending work is settled and already queued activity starts are dropped, so the next
        // started intent a caller reads comes from this save click.
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(R.id.effect_save_next_fab_btn).performClick();
        StartApp.settle();
        // File.list gives bare names, so the folder path is prepended directly below; if the
        // folder does not exist, list returns null and the sort throws.
        String[] saved = new File(AppUtils.FOLDER_NAME).list();
        Arrays.sort(saved);
        return AppUtils.FOLDER_NAME + saved[saved.length - 1];
    }

    /** Brush blur from the launcher, its done button, then save. */
    private static BlurActivity blurSaved() throws Exception {
        // Entry 0 of StartActivityTest.pick on a fresh 300x400 picture gives the intent that opens
        // BlurActivity.
        Intent editor = StartActivityTest.pick(0, Pictures.make("blur.jpg", 300, 400));
        BlurActivity blur = Robolectric.buildActivity(BlurActivity.class, editor).setup().visible().get();
        blur.findViewById(R.id.floatindonebutton).performClick();
        save(blur);
        // After the save, the effects screen's current fragment must be the preview fragment.
        assertEquals(SDKMasterPreviewProFragment.class.getSimpleName(), EditorConstant.getCurrentFragment(blur.getSupportFragmentManager()));
        return blur;
    }

    @Test
    public void blurAsksForARatingAndItsPreviewPutsTheChosenProductInTheCart() throws Exception {
        BlurActivity blur = blurSaved();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.ratebtn));
        // The default passed here is true, so the check only passes if showing the dialog wrote
        // false under that key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(blur).getBoolean("dialogueboolean", true));
        rate.dismiss();
        StartApp.screenshot(blur, "after_save_preview");

        ListView products = blur.findViewById(R.id.sdk_preview_products);
        // Clicks the first product row, at position 0.
        products.performItemClick(products.getChildAt(0), 0, 0);
        Intent cart = shadowOf(blur).getNextStartedActivity();
        // The cart is built from the intent the preview started, so its contents come from that
        // intent.
        LocalCartActivity shop = Robolectric.buildActivity(LocalCartActivity.class, cart).setup().visible().get();
        StartApp.settle();
        RecyclerView list = shop.findViewById(R.id.editor_local_cart_list);
        assertEquals(1, list.getChildCount());
        assertEquals("Photo Mug", ((TextView) list.getChildAt(0).findViewById(R.id.editor_cart_item_name)).getText().toString());
        StartApp.screenshot(shop, "after_save_cart");
    }

    @Test
    public void aReturningUserGetsNoRatingDialogButStillThePreview() throws Exception {
        // commit writes synchronously, so the flag is in place before the editor is built and
        // saves.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("dialogueboolean", false).commit();
        blurSaved();
        // With the flag already false, the save must show no dialog at all, yet blurSaved still
        // asserts the preview fragment.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shapeCropAndStickerEditorsOpenTheShareScreenOnTheSavedPicture() throws Exception {
        File picture = Pictures.make("share.jpg", 300, 400);
        // Entry 1 of pick opens the shape editor (SecondActivity).
        SecondActivity shape = Robolectric.buildActivity(SecondActivity.class, StartActivityTest.pick(1, picture)).setup().visible().get();
        shadowOf(shape).clearNextStartedActivities();
        shape.findViewById(R.id.cropblur).performClick();
        // The crop editor is built from the intent the crop button started.
        CropBlur crop = Robolectric.buildActivity(CropBlur.class, shadowOf(shape).getNextStartedActivity()).setup().visible().get();
        crop.findViewById(R.id.donebutton).performClick();
        // Picks a shape and finishes the shape step, so the shape editor also shows the save
        // button used by save().
        shape.findViewById(R.id.layout1).performClick();
        shape.findViewById(R.id.floatdoneshape).performClick();
        // Entry 2 of pick opens the sticker editor on the same picture.
        Activity sticker = Robolectric.buildActivity(ApplyStickerWithEffectsActivity.class, StartActivityTest.pick(2, picture)).setup().visible().get();
        Intent share = null;
        // All three editors must start Photoshare on the file they just wrote; share keeps the
        // sticker editor's intent for the share-screen checks below.
        for (Activity editor : new Activity[]{shape, crop, sticker}) {
            String saved = save(editor);
            share = shadowOf(editor).getNextStartedActivity();
            assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
            assertEquals(Uri.fromFile(new File(saved)), share.getData());
        }
        Photoshare screen = Robolectric.buildActivity(Photoshare.class, share).setup().visible().get();
        StartApp.settle();
        StartApp.screenshot(screen, "after_save_share");
        screen.findViewById(R.id.photoshare_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and its EXTRA_STREAM must be
        // the saved file's Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
