/*
 * Drives LocalCartActivity's checkout against a local HTTP server started for each test from a
 * coupon file, reusing LocalCartActivityTest's fixtures and static helpers. Upload, coupon and
 * order replies reach the screen only after the main looper is idled, so each test taps and then
 * polls with waitFor. The server's address goes into the system property "stylebaby.server". The
 * tests then check toasts, fragment names, the totals shown, the rows stored in the database and
 * the result the activity finishes with.
 */
package com.alnoza.stylebaby;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.stylebaby.dbutils.Product;
import com.alnoza.stylebaby.dbutils.ProductDbHandler;
import com.alnoza.stylebaby.localcart.CartProductList;
import com.alnoza.stylebaby.server.ShopServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.alnoza.stylebaby.LocalCartActivityTest.click;
import static com.alnoza.stylebaby.LocalCartActivityTest.idle;
import static com.alnoza.stylebaby.LocalCartActivityTest.shot;
import static com.alnoza.stylebaby.LocalCartActivityTest.text;
import static com.alnoza.stylebaby.LocalCartActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload, coupon and order of the cart test's two products through the shop server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalCartActivityTest.RealViewAnimator.class)
public class CheckoutWithServerTest {
    private final LocalCartActivityTest cart = new LocalCartActivityTest();
    private SharedPreferences prefs;
    private HttpServer server;
    private String url;

    @Before
    public void serverAndCart() throws Exception {
        // twoProducts must run first. It points the server property at the port the cart test uses
        // to make uploads fail, and the property line below then overwrites it; in the other order
        // every request would go to that port.
        cart.twoProducts();
        cart.knownUser();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Port 0 is passed and the URL uses the port the running server reports, so no fixed port
        // has to be free.
        server = ShopServer.start(0, new File("stubs/com/alnoza/stylebaby/server/coupons.txt"));
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("stylebaby.server", url);
    }

    @After
    public void stop() {
        // Stops with a zero-second delay so each test gets its own server.
        server.stop(0);
    }

    /**
     * Polls up to 400 times, sleeping 25 ms and then advancing the main looper by idle's 500 ms.
     * That is about ten seconds of real sleep. When time runs out it returns quietly and leaves
     * the failure to the caller's next assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Taps a button and waits for the next toast. */
    private static String toastAfter(Activity a, int button) throws InterruptedException {
        // Cleared first so a toast left from an earlier step cannot end the wait early. If no
        // toast comes within waitFor's limit, the method returns null.
        ShadowToast.reset();
        // The static flag is set to true before every checkout-screen tap in this class, so each
        // tap starts from the same value whatever ran before.
        CheckOutFragment.isCheckOutTimer = true;
        click(a, button);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Uses a bare performClick and runs only the fragment transactions. No queued looper work runs
     * yet, so the upload screen is still on top for the first test to inspect.
     */
    private LocalCartActivity upload() {
        LocalCartActivity a = cart.open();
        a.findViewById(R.id.editor_local_cart_checkout).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    /**
     * If the summary never replaces the upload screen, the failure is reported here rather than in
     * the caller.
     */
    private LocalCartActivity summary() throws InterruptedException {
        LocalCartActivity a = upload();
        waitFor(() -> "checkOutFragment".equals(top(a)));
        assertEquals("checkOutFragment", top(a));
        return a;
    }

    @Test
    public void checkoutUploadsBothProductsWithProgressThenShowsTheSummary() throws Exception {
        LocalCartActivity a = upload();
        assertEquals("ProductUploadFragment", top(a));
        shot(a, "upload");
        RecyclerView rows = a.findViewById(R.id.offline_pro_upload_list);
        assertEquals(2, rows.getChildCount());
        // Each row's detail reads either "Uploaded" or a percentage such as "Uploading 40%",
        // depending on how far the upload had got.
        for (int i = 0; i < 2; i++) {
            TextView progress = rows.getChildAt(i).findViewById(R.id.editor_cart_item_detail);
            assertTrue(progress.getText().toString().matches("Uploaded|Uploading \\d+%"));
        }
        waitFor(() -> "checkOutFragment".equals(top(a)));
        assertEquals("Summary", text(a, R.id.editor_tl_title_txt));
        // Worked totals: the fixture prices 399 and 599 give a subtotal of 998, and shipping of 50
        // and 80 adds 130, giving 1128.0.
        assertEquals("₹ 998", text(a, R.id.check_sub__total_txt));
        assertEquals("₹ 1128.0", text(a, R.id.check_total_txt));
        // the last product's bar reached the whole body (the first's may be credited to it, see onProgressUpdate)
        assertEquals(100, CartProductList.ITEMS.get(1).getProgressValue());
        List<Product> stored = new ProductDbHandler(a).openToWrite().getCartProducts("42");
        // The fixture stores both rows with sync status "0", and a finished upload sets them to
        // "1". The differing server ids show that each product got its own.
        assertEquals("1", stored.get(0).getSync_status());
        assertEquals("1", stored.get(1).getSync_status());
        assertEquals(CartProductList.ITEMS.get(1).getServerProductId(), stored.get(1).getServerProductId());
        assertNotEquals(stored.get(0).getServerProductId(), stored.get(1).getServerProductId());
        shot(a, "summary-uploaded");
    }

    @Test
    public void aRefusedPostcodeReopensTheAddressFormAndAGenericFailureReturnsToTheCart() throws Exception {
        // The stored pincode is cut to four digits, and the test expects the server's refusal
        // toast and a return to the address form.
        prefs.edit().putString("pincode", "4110").apply();
        LocalCartActivity a = upload();
        waitFor(() -> !"ProductUploadFragment".equals(top(a)));
        assertEquals("Invalid Zip Code", ShadowToast.getTextOfLatestToast());
        assertEquals("AddressFragment", top(a));
        shot(a, "address-refused");

        // corrected, but the picture is gone: the upload fails without a server message
        ((EditText) a.findViewById(R.id.editor_address_pincode)).setText("411001");
        // assertTrue makes sure the fixture picture existed and was removed; otherwise the retry
        // could succeed and the generic toast would never come.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mask.png").delete());
        assertEquals("Sorry,Please try again after some time", toastAfter(a, R.id.editor_address_save));
        waitFor(() -> "LacalCartProductFragment".equals(top(a)));
        assertEquals("Cart Info", text(a, R.id.editor_tl_title_txt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void couponsChangeTheTotalAndCashOnDelivery() throws Exception {
        LocalCartActivity a = summary();
        // First an empty field, then an unknown code; each is answered only by a toast.
        assertEquals("Coupon code can't be empty", toastAfter(a, R.id.editor_coupon_Btn));
        ((EditText) a.findViewById(R.id.editor_coupon_editText)).setText("NOPE");
        assertEquals("Invalid Coupon Code", toastAfter(a, R.id.editor_coupon_Btn));

        ((EditText) a.findViewById(R.id.editor_coupon_editText)).setText("WELCOME10");
        assertEquals("Coupon is applied.", toastAfter(a, R.id.editor_coupon_Btn));
        // 1015.20 equals 1128.0 less a tenth. The cash-on-delivery charge row is hidden while a
        // coupon is applied.
        assertEquals("₹ 1015.20", text(a, R.id.check_total_txt));
        assertEquals(View.GONE, a.findViewById(R.id.cod_chrg_ly_out).getVisibility());
        shot(a, "coupon");
        // Removing the coupon brings back both the full total and the cash-on-delivery row.
        click(a, R.id.footer_coupon_remove_btn);
        assertEquals("₹ 1128.0", text(a, R.id.check_total_txt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cod_chrg_ly_out).getVisibility());

        ((EditText) a.findViewById(R.id.editor_coupon_editText)).setText("FLAT100");
        assertEquals("Coupon is applied.", toastAfter(a, R.id.editor_coupon_Btn));
        // With FLAT100 applied, the cash-on-delivery button is refused with a toast and the
        // activity stays open.
        assertEquals("Cash On Delivery is not applicable for Coupon", toastAfter(a, R.id.editor_order_btn_cod));
        assertFalse(a.isFinishing());
    }

    @Test
    public void eachPaymentButtonPlacesTheOrderAndARefusedOrderStays() throws Exception {
        // per country: the buttons it shows, the cash-on-delivery one with its choice dialog's two
        int[][][] taps = {
                {{R.id.editor_order_btn_cod, R.id.sdk_cod_btn}, {R.id.editor_order_btn_cod, R.id.sdk_pre_paid_btn},
                        {R.id.editor_order_btn_card}, {R.id.editor_order_btn_paytm}},
                {{R.id.editor_order_btn_card}, {R.id.editor_order_btn_paypal}}};
        // The country is stored under "COUNTRY_CODE", a different key from the "countryCode" that
        // knownUser writes. The rows of taps follow this order: four button paths for IN, two for
        // US.
        String[] countries = {"IN", "US"};
        for (int c = 0; c < countries.length; c++) {
            prefs.edit().putString("COUNTRY_CODE", countries[c]).apply();
            for (int[] tap : taps[c]) {
                // A fresh activity is opened for each tap, because each successful order finishes
                // the one before it.
                LocalCartActivity a = summary();
                assertEquals(View.VISIBLE, a.findViewById(tap[0]).getVisibility());
                CheckOutFragment.isCheckOutTimer = true;
                click(a, tap[0]);
                if (tap.length > 1) {
                    // the amount each choice shows, e.g. "₹ 1028.0 Pay by Card", is the one it hands on
                    Dialog choice = ShadowDialog.getLatestDialog();
                    // Keeps the word after the currency sign. The log check below looks for it
                    // followed by a comma, so "1028.0" cannot match a longer value such as
                    // "1028.00".
                    String amount = ((TextView) choice.findViewById(tap[1])).getText().toString().split(" ")[1];
                    // Cleared so that only the log lines written by this tap are searched.
                    ShadowLog.clear();
                    choice.findViewById(tap[1]).performClick();
                    assertTrue(amount, ShadowLog.getLogsForTag("EditorMasterLogger").stream()
                            .anyMatch(l -> l.msg.startsWith("event InitiatedCheckout") && l.msg.contains("value=" + amount + ",")));
                }
                // Every payment path must end with the activity finishing with RESULT_OK and a
                // "URL" extra under the server's /pay/ path.
                waitFor(a::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
                assertTrue(shadowOf(a).getResultIntent().getStringExtra("URL").startsWith(url + "/pay/"));
            }
        }

        // Last case: an email without a top-level domain passes the address form, which returns to
        // the summary, but a card order is then refused with a toast and the summary stays open.
        LocalCartActivity a = summary();
        CheckOutFragment.isCheckOutTimer = true;
        click(a, R.id.editor_checkout_address_edit_Btn);
        ((EditText) a.findViewById(R.id.editor_address_email)).setText("ann@example");
        click(a, R.id.editor_address_save);
        assertEquals("checkOutFragment", top(a));
        assertEquals("Invalid email address", toastAfter(a, R.id.editor_order_btn_card));
        assertFalse(a.isFinishing());
        assertEquals("checkOutFragment", top(a));
    }
}
