package com.dalribex.blurphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnoza.templates.Activities.TemplateMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Taps button `index` on the start screen, picks `picture` in the image picker, and returns the
     *  intent the start screen then sends. */
    static Intent pick(int index, File picture) throws Exception {
        Activity start = Robolectric.buildActivity(StartApp.launcher()).setup().visible().get();
        LinearLayout buttons = (LinearLayout) ((android.view.ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(index).performClick();
        ShadowActivity shadow = shadowOf(start);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(start.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsEditorOnThePickedPhotoOrTheTemplates() throws Exception {
        File picture = Pictures.make("portrait.jpg", 300, 400);
        Class<?>[] editors = {BlurActivity.class, SecondActivity.class, ApplyStickerWithEffectsActivity.class};
        String[] extras = {"image", "image", "image_path"};
        for (int i = 0; i < 3; i++) {
            Intent editor = pick(i, picture);
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            assertEquals(picture.length(), new File(editor.getStringExtra(extras[i])).length());
        }
        Activity start = Robolectric.buildActivity(StartApp.launcher()).setup().get();
        ((android.view.ViewGroup) ((android.view.ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
        assertEquals(TemplateMainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
