package com.alnoza.stylebaby;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.alnoza.stylebaby.dbutils.Product;
import com.alnoza.stylebaby.dbutils.ProductDbHandler;
import com.dalribex.blurphotoeditor.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDKMasterPreviewProFragmentTest {
    public static class Host extends FragmentActivity implements SDKMasterPreviewProFragment.OnSDKPreviewFragmentInteractionListener {
        Intent started;
        boolean stopped;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.editor_cart_parenelayout);
            setContentView(frame);
        }

        @Override
        public void startSDKForProduct(Intent intent) {
            started = intent;
        }

        @Override
        public void stopSDKAnimation() {
            stopped = true;
        }
    }

    @Test
    public void choosingAProductStoresItsPrintAndPictureAndOpensTheCart() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        File picture = new File(host.getFilesDir(), "edited.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap edited = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            edited.eraseColor(0xFF1E5AC8);
            edited.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.getSupportFragmentManager().beginTransaction().add(R.id.editor_cart_parenelayout,
                SDKMasterPreviewProFragment.newInstance(picture.getPath())).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.stopped);
        StartApp.screenshot(host, "preview");

        ListView products = host.findViewById(R.id.sdk_preview_products);
        assertEquals(3, products.getCount());
        products.performItemClick(products.getChildAt(0), 0, 0);

        assertEquals(LocalCartActivity.class.getName(), host.started.getComponent().getClassName());
        String cartID = host.started.getStringExtra("CART_ID");
        assertEquals(cartID, PreferenceManager.getDefaultSharedPreferences(host).getString("LOCAL_CART_ID", null));
        List<Product> cart = new ProductDbHandler(host).openToWrite().getCartProducts(cartID);
        assertEquals(1, cart.size());
        assertEquals("MUG", cart.get(0).getProduct_type());
        assertEquals("0", cart.get(0).getSync_status());
        // the mug prints a 2:1 strip of the picture; the picture itself is kept whole
        Bitmap print = BitmapFactory.decodeStream(new FileInputStream(cart.get(0).getProduct_image_path().getString("MASK_IMG")));
        assertEquals(400, print.getWidth());
        assertEquals(200, print.getHeight());
        assertEquals(picture.length(), new File(cart.get(0).getProduct_image_path().getString("ORG_MASK")).length());
    }
}
