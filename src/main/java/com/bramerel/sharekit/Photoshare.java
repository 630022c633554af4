package com.bramerel.sharekit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalribex.blurphotoeditor.R;

/**
 * The share screen the editors open with the saved picture's Uri as data. It shows the picture
 * and hands it to the system's share sheet. The "NativeAdId" extra names an ad unit; no ad is
 * shown.
 */
public class Photoshare extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare);
        final Uri image = getIntent().getData();
        ((ImageView) findViewById(R.id.photoshare_image)).setImageURI(image);
        findViewById(R.id.photoshare_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, image);
                startActivity(Intent.createChooser(send, getString(R.string.photoshare_share)));
            }
        });
    }
}
