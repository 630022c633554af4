package com.dalribex.blurphotoeditor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alnoza.templates.Utils_Classes.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextImageEditScreenTest.DeviceMedia.class)
public class TextImageEditScreenTest {

    /** Robolectric's MediaStore hands back a blank 100x100 bitmap; this lets the real getBitmap
     *  read the picture as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMedia {
    }

    /** The device's media store as far as the text screen asks it: no picture is listed. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(new String[]{"_id"}); }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Activity host;
    ShadowActivity.IntentForResult started;

    /** Opens the effects screen from the launcher and taps its text button. */
    TextImageEditScreen open() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        host = Robolectric.buildActivity(ApplyStickerWithEffectsActivity.class,
                StartActivityTest.pick(2, Pictures.make("text.jpg", 300, 400))).setup().visible().get();
        StartApp.settle();
        host.findViewById(R.id.addtext).performClick();
        started = shadowOf(host).getNextStartedActivityForResult();
        TextImageEditScreen text = Robolectric.buildActivity(TextImageEditScreen.class, started.intent).setup().visible().get();
        StartApp.settle();
        return text;
    }

    static void tap(Activity a, String tag) {
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    static LetterSpacingTextView write(TextImageEditScreen text, String words) throws Exception {
        ((EditText) text.findViewById(R.id.writetext)).setText(words);
        tap(text, "701");
        StartApp.settle();
        ViewGroup frame = text.findViewById(R.id.f_layout);
        return (LetterSpacingTextView) frame.getChildAt(frame.getChildCount() - 1);
    }

    static void pick(TextImageEditScreen text, int gallery, int index) {
        ((ViewGroup) ((ViewGroup) text.findViewById(gallery)).getChildAt(index)).getChildAt(0).performClick();
    }

    @Test
    public void styledTextComesBackOnThePictureUnderRequestTwo() throws Exception {
        TextImageEditScreen text = open();
        assertEquals(2, started.requestCode);
        LetterSpacingTextView tv = write(text, "Hi there");
        tap(text, "600");
        Typeface first = tv.getTypeface();
        pick(text, R.id.font_style_gallery, 4);
        assertNotSame(first, tv.getTypeface());
        tap(text, "601");
        pick(text, R.id.font_color_gallery, 3);
        tap(text, "602");
        tap(text, "903");
        tap(text, "603");
        tap(text, "801");
        ((SeekBar) text.findViewById(R.id.textgap_seekbar)).setProgress(12);
        tap(text, "803");
        ((SeekBar) text.findViewById(R.id.opacity_seekbar)).setProgress(200);
        tap(text, "804");
        ((SeekBar) text.findViewById(R.id.shadow_seekbar)).setProgress(8);
        StartApp.settle();
        StartApp.screenshot(text, "text-styled");
        assertEquals(Color.argb(200, 0, 255, 0), tv.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(8f, tv.getShadowRadius(), 0f);
        assertTrue(tv.getLetterSpacing() > 0);
        tap(text, "553");
        tap(text, "553");
        shadowOf(host).receiveResult(started.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        StartApp.settle();
        StartApp.screenshot(host, "text-back");
        Bitmap shown = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.rlSelectedFrameEffect)).getDrawable()).getBitmap();
        int green = 0;
        for (int x = 0; x < shown.getWidth(); x++)
            for (int y = 0; y < shown.getHeight(); y++) {
                int c = shown.getPixel(x, y);
                if (Color.green(c) > 150 && Color.red(c) < 100 && Color.blue(c) < 100) green++;
            }
        assertTrue(green > 100);
    }

    @Test
    public void aSaveThatWritesNoFileReturnsNoPicture() throws Exception {
        TextImageEditScreen text = open();
        write(text, "Hi");
        File temp = new File(AppUtils.FOLDER_NAME_TEMP), moved = new File(temp.getPath() + " moved");
        assertTrue(temp.renameTo(moved) && temp.createNewFile());
        try {
            tap(text, "553");
            tap(text, "553");
        } finally {
            assertTrue(temp.delete() && moved.renameTo(temp));
        }
        assertTrue(text.isFinishing());
        assertNull(shadowOf(text).getResultIntent().getStringExtra("imagepath"));
    }

    @Test
    public void editReplacesTheTextAndStylesReachTheNewOne() throws Exception {
        TextImageEditScreen text = open();
        write(text, "Bye");
        for (String words : new String[]{"Ciao", "Hi"}) {
            tap(text, "605");
            write(text, words);
        }
        tap(text, "601");
        pick(text, R.id.font_color_gallery, 1);
        ViewGroup frame = text.findViewById(R.id.f_layout);
        assertEquals(3, frame.getChildCount());
        LetterSpacingTextView tv = (LetterSpacingTextView) frame.getChildAt(2);
        assertEquals("Hi", tv.getText().toString());
        assertEquals(Color.RED, tv.getCurrentTextColor());
    }
}
