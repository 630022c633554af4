package com.dalribex.blurphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alnoza.templates.Activities.TemplateMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start: the user picks a photo with the system's image picker and opens an editor on its
 * file path, or opens the template grid.
 */
public class StartActivity extends AppCompatActivity {

    /** The editors in the order of their buttons; a pick returns under the editor's index. */
    private static final Class<?>[] EDITORS = {BlurActivity.class, SecondActivity.class, ApplyStickerWithEffectsActivity.class};
    private static final String[] PATH_EXTRAS = {"image", "image", "image_path"};
    private static final int[] LABELS = {R.string.start_brush_blur, R.string.start_shape_blur, R.string.start_stickers, R.string.start_templates};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            final int editor = i;
            Button button = new Button(this);
            button.setText(LABELS[i]);
            button.setOnClickListener(v -> {
                if (editor == EDITORS.length) {
                    startActivity(new Intent(this, TemplateMainActivity.class));
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), editor);
                }
            });
            buttons.addView(button);
        }
        setContentView(buttons);
    }

    /** Copies the picked picture into a file, since the editors take a file path. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File picked = new File(getCacheDir(), "picked" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(picked)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, EDITORS[requestCode]).putExtra(PATH_EXTRAS[requestCode], picked.getPath()));
    }
}
