/*
 * Robolectric tests of LocalCartActivity's cart list, address form and checkout routing, plus the
 * static helpers that CheckoutWithServerTest imports. twoProducts writes a one-pixel PNG into the
 * app's files dir, stores two products pointing at it in one cart, and points the server property
 * at a loopback port where the tests expect uploads to fail. Each test opens the activity, taps,
 * idles the paused main looper and compares fragment names, texts, toasts, preferences and
 * database rows. knownUser stores a full address, which decides whether checkout starts with the
 * address form, the upload or the summary.
 */
package com.alnoza.stylebaby;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.stylebaby.dbutils.Product;
import com.alnoza.stylebaby.dbutils.ProductDbHandler;
import com.alnoza.stylebaby.utils.EditorConstant;
import com.dalribex.blurphotoeditor.StartApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalCartActivityTest.RealViewAnimator.class)
public class LocalCartActivityTest {
    /** Robolectric's own ViewAnimator shadow keeps the shown child apart from the real one, so a
     *  TextSwitcher writes every text into its second child; this lets the real code run. */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /**
     * Serves both as the activity's CART_ID extra and as the key of the database rows.
     */
    private static final String CART = "42";
    private SharedPreferences prefs;
    private ProductDbHandler db;

    @Before
    public void twoProducts() throws Exception {
        // Loopback port 1, where aKnownUserGoesStraightToTheUpload… expects the upload to fail.
        // CheckoutWithServerTest overwrites this after calling here.
        System.setProperty("stylebaby.server", "http://127.0.0.1:1");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // One file backs both image paths of both products, so deleting it breaks every upload.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mask.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(new int[]{0xFF1E5AC8}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject paths = new JSONObject().put("MASK_IMG", picture.getPath()).put("ORG_MASK", picture.getPath());
        db = new ProductDbHandler(RuntimeEnvironment.getApplication()).openToWrite();
        // Each price field is JSON with keys R and D, and the R values match the ₹ amounts
        // asserted below. Prices 399 + 599 give the subtotal 998, and shipping 50 + 80 gives 130.
        // The "0" is the unsynced status that a finished upload changes to "1".
        db.addProduct(CART, new Product(0, "MUG", "Photo Mug", paths, "{\"R\":\"399\",\"D\":\"9.99\"}",
                "{\"R\":\"50\",\"D\":\"6\"}", "{\"R\":\"30\",\"D\":\"0\"}", "0", null, null));
        db.addProduct(CART, new Product(0, "CUSHION", "Photo Cushion", paths, "{\"R\":\"599\",\"D\":\"14.99\"}",
                "{\"R\":\"80\",\"D\":\"9\"}", "{\"R\":\"50\",\"D\":\"0\"}", "0", null, null));
    }

    /**
     * setup() runs create, start and resume. visible() attaches the window so views are laid out.
     * idle then runs the work posted during startup.
     */
    LocalCartActivity open() {
        LocalCartActivity activity = Robolectric.buildActivity(LocalCartActivity.class,
                new Intent().putExtra("CART_ID", CART)).setup().visible().get();
        idle();
        return activity;
    }

    static void idle() {
        // The paused looper runs nothing until told to. This advances its clock by 500 ms and runs
        // every task due within that time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String text(Activity a, int id) {
        View view = a.findViewById(id);
        // A TextSwitcher holds two TextViews and shows one, so the shown one is read. Any other id
        // must be a TextView or the cast fails.
        return ((TextView) (view instanceof TextSwitcher ? ((TextSwitcher) view).getCurrentView() : view)).getText().toString();
    }

    static String top(LocalCartActivity a) {
        // Returns the name the tests compare, such as "AddressFragment" or "checkOutFragment".
        return EditorConstant.getCurrentFragment(a.getSupportFragmentManager());
    }

    static void click(Activity a, int id) {
        // Unlike the bare performClick used before upload checks, this also idles, which lets
        // queued replies such as a failed upload's answer run.
        a.findViewById(id).performClick();
        idle();
    }

    /** Saves the screen laid out, with every view animation ended (Robolectric's clock does not run them). */
    static void shot(Activity a, String name) throws Exception {
        // Measures and lays out exactly at the decor view's current size, so the picture reflects
        // changes made since the last layout pass.
        View root = a.getWindow().getDecorView();
        endAnimations(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        StartApp.screenshot(a, name);
    }

    private static void endAnimations(View view) {
        // Clears each view's own animation and recurses into every child of a ViewGroup. For leaf
        // views the loop condition fails at once.
        view.clearAnimation();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * With userStatus "1" and a full address stored, checkout skips the address form, as the
     * known-user and unknown-user tests below show.
     */
    void knownUser() {
        prefs.edit().putString("userStatus", "1").putString("userName", "Ann").putString("lastName", "Lee")
                .putString("street", "12 Park Road").putString("city", "Pune").putString("state", "Maharashtra")
                .putString("countryCode", "IN").putString("pincode", "411001").putString("telephone", "9876543210")
                .putString("userEmailID", "ann@example.com").apply();
    }

    @Test
    public void listsTheCartCountsItAndRemovingAProductUpdatesListCountAndSubtotal() throws Exception {
        LocalCartActivity a = open();
        RecyclerView list = a.findViewById(R.id.editor_local_cart_list);
        // Both fixture products appear as list rows and in the count.
        assertEquals(2, list.getChildCount());
        assertEquals("2", text(a, R.id.editor_cart_count));
        assertEquals("Subtotal: ₹ 998", text(a, R.id.editor_local_cart_subtotal));
        shot(a, "cart");

        // Removing the mug row leaves only the cushion, and the subtotal drops from 998 to 599.
        list.getChildAt(0).findViewById(R.id.editor_cart_item_remove).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Photo Cushion", ((TextView) list.getChildAt(0).findViewById(R.id.editor_cart_item_name)).getText().toString());
        assertEquals("1", text(a, R.id.editor_cart_count));
        assertEquals("Subtotal: ₹ 599", text(a, R.id.editor_local_cart_subtotal));

        // Leaving from the cart finishes the activity with RESULT_CANCELED.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void anUnknownUserGivesAnAddressFirstAndBackLeadsToTheCart() throws Exception {
        LocalCartActivity a = open();
        // Without stored user data, checkout opens the address form and hides the toolbar. Back
        // returns to the cart and shows the toolbar again.
        click(a, R.id.editor_local_cart_checkout);
        assertEquals("AddressFragment", top(a));
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        shot(a, "address");
        a.onBackPressed();
        assertEquals("LacalCartProductFragment", top(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());

        click(a, R.id.editor_local_cart_checkout);
        // The values line up index by index with fields. The empty last one is the telephone.
        String[] values = {"ann@example.com", "Ann", "Lee", "12 Park Road", "Pune", "Maharashtra", "411001", ""};
        int[] fields = {R.id.editor_address_email, R.id.editor_address_first_name, R.id.editor_address_last_name,
                R.id.editor_address_street, R.id.editor_address_city, R.id.editor_address_state,
                R.id.editor_address_pincode, R.id.editor_address_telephone};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        }
        click(a, R.id.editor_address_save);
        assertEquals("Please enter Telephone", ShadowToast.getTextOfLatestToast());
        assertEquals("AddressFragment", top(a));
        // A refused save stores nothing; userStatus is written only once the form passes.
        assertNull(prefs.getString("userStatus", null));

        ((EditText) a.findViewById(R.id.editor_address_telephone)).setText("9876543210");
        // A bare performClick, so the saved preferences can be checked before queued work runs.
        a.findViewById(R.id.editor_address_save).performClick();
        assertEquals("1", prefs.getString("userStatus", null));
        assertEquals("ann@example.com", prefs.getString("userEmailID", null));
        assertEquals("IN", prefs.getString("countryCode", null));
        assertEquals("9876543210", prefs.getString("telephone", null));
        // only the transaction: the failed upload's answer stays queued while back is pressed
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals("ProductUploadFragment", top(a));
        shot(a, "upload");

        // the upload screen needs a second back, which also drops the address form beneath it
        a.onBackPressed();
        assertEquals("Press twice to cancel Proccess", ShadowToast.getTextOfLatestToast());
        assertEquals("ProductUploadFragment", top(a));
        a.onBackPressed();
        assertEquals("LacalCartProductFragment", top(a));
        assertEquals("Cart Info", text(a, R.id.editor_tl_title_txt));
    }

    @Test
    public void aKnownUserGoesStraightToTheUploadWhichWithoutServerReturnsToTheCart() throws Exception {
        knownUser();
        LocalCartActivity a = open();
        a.findViewById(R.id.editor_local_cart_checkout).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals("ProductUploadFragment", top(a));
        // Polls up to 200 times, sleeping 25 ms with a 500 ms looper advance each time, until the
        // upload screen is left.
        for (int i = 0; i < 200 && "ProductUploadFragment".equals(top(a)); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals("LacalCartProductFragment", top(a));
        assertEquals("Sorry,Please try again after some time", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        // The failed upload leaves both rows stored and unsynced.
        assertEquals(2, db.getCartProducts(CART).size());
        assertEquals("0", db.getCartProducts(CART).get(0).getSync_status());
    }

    @Test
    public void aSyncedCartOfAKnownUserGoesToTheSummaryAndBackToTheCart() throws Exception {
        knownUser();
        // Marking each row synced, with a server id and URL, lets checkout skip the upload and
        // open the summary directly.
        for (Product product : db.getCartProducts(CART)) {
            db.updateProductSyncStatus(product.getProductID(), "p" + product.getProductID(), "http://127.0.0.1/p");
        }
        LocalCartActivity a = open();
        click(a, R.id.editor_local_cart_checkout);
        assertEquals("checkOutFragment", top(a));
        assertEquals("Summary", text(a, R.id.editor_tl_title_txt));
        assertEquals("₹ 998", text(a, R.id.check_sub__total_txt));
        assertEquals("₹ 130.0", text(a, R.id.footer_shipping_txt));
        // Subtotal 998 plus shipping 130 gives 1128.0.
        assertEquals("₹ 1128.0", text(a, R.id.check_total_txt));
        // The stored country code "IN" is shown as India in the delivery address.
        assertTrue(text(a, R.id.editor_delivery_address_view_text).contains("Pune, Maharashtra, India - 411001"));
        shot(a, "summary");

        a.onBackPressed();
        assertEquals("LacalCartProductFragment", top(a));
        assertEquals("Cart Info", text(a, R.id.editor_tl_title_txt));
    }
}
