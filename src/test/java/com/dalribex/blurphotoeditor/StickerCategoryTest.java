package com.dalribex.blurphotoeditor;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.outthinking.stickerlib.ui.MainStickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerCategoryTest {

    /** The device's media store, as the host has one: it holds no pictures. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return new MatrixCursor(new String[]{"_id"}); }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static ApplyStickerWithEffectsActivity open(Intent editor) throws Exception {
        ApplyStickerWithEffectsActivity a = Robolectric.buildActivity(ApplyStickerWithEffectsActivity.class, editor).setup().visible().get();
        StartApp.settle();
        return a;
    }

    @Test
    public void withACategoryThePanelStartsOpenBackClosesItThenAsksBeforeLeaving() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent editor = StartActivityTest.pick(2, Pictures.make("sticker.jpg", 300, 400));
        ApplyStickerWithEffectsActivity a = open(new Intent(editor).putExtra("sticker_category", 1));
        View panel = a.findViewById(R.id.sticker_fragment_holder);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName()));
        StartApp.screenshot(a, "sticker_category_open");

        a.onBackPressed();
        StartApp.settle();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StartApp.screenshot(a, "sticker_category_closed");

        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(a.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());

        a = open(editor);
        assertEquals(View.GONE, a.findViewById(R.id.sticker_fragment_holder).getVisibility());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName()));
    }
}
