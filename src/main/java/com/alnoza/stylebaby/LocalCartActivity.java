/*
 * Runs a shopping-cart checkout flow as a stack of fragments in one container: the cart list,
 * address entry, product upload and order summary. Each back stack entry is named after its
 * fragment tag, and getCurrentFragment reads the top entry's name to decide how back presses and
 * fragment callbacks push or pop screens. The screens share the static CartProductList (items and
 * total price) and default SharedPreferences (user, address, cart ID and count). The last step
 * posts the order in AddProductToLiveCart and returns the server's redirect URL to the caller as
 * the activity result.
 */
package com.alnoza.stylebaby;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.alnoza.stylebaby.dbutils.Product;
import com.alnoza.stylebaby.gifView.EditorGifDataDownloader;
import com.alnoza.stylebaby.gifView.EditorMasterGifImageView;
import com.alnoza.stylebaby.localcart.CartProductList;
import com.alnoza.stylebaby.utils.EditorAndroidMultiPartEntity;
import com.alnoza.stylebaby.utils.EditorConstant;
import com.alnoza.stylebaby.utils.EditorMasterLogger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for all four fragments; each callback adds a fragment to R.id.editor_cart_parenelayout
 * with the same slide animations, or pops entries until a known screen is on top.
 */
public class LocalCartActivity extends AppCompatActivity implements CheckOutFragment.OnCheckOutInteractionListener ,
		ProductUploadFragment.OnProductUplaodInteractionListener ,LacalCartProductFragment.LacalCartUpdateInterface,
		AddressFragmentNew.OnAddressFragmentInteractionListener{
	/**
	 * Title and cart-count switchers. They are created in setCustomToolbar and are null before it
	 * runs, which checkUserCartInfo guards against.
	 */
	TextSwitcher editor_tl_title_txt,editor_cart_count;
	/**
	 * Hidden while the address or upload screens are shown, and visible again on the cart list and
	 * summary.
	 */
	View editor_toolbar_view;
	/**
	 * Assigned only in setCustomToolbar, so every callback that reads it depends on onCreate
	 * having reached initView first.
	 */
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_cart_activity);
		// The launching intent must carry extras. With none, args is null and reading "CART_ID"
		// throws before any view is set up.
		Bundle args = getIntent().getExtras();
		String cartID = args.getString("CART_ID");
		initView(cartID);
	}
	/**
	 * Adds the cart list as the first back stack entry, named "LacalCartProductFragment".
	 * onBackPressed treats a stack of exactly one entry as the signal to close the activity.
	 * commitAllowingStateLoss lets the commit proceed even after state was saved, at the risk of
	 * the transaction not surviving a restore.
	 */
	public void initView(String cartID){
		LacalCartProductFragment lcf = LacalCartProductFragment.newInstance(1, cartID);
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
						R.anim.editor_old_fragment_slide_left_exit,
						R.anim.editor_old_fragment_slide_right_enter,
						R.anim.editor_old_fragment_slide_right_exit)
				.add(R.id.editor_cart_parenelayout, lcf, "LacalCartProductFragment")
				.addToBackStack("LacalCartProductFragment").commitAllowingStateLoss();
		// Also initialises sharedPreferences, which the fragment callbacks read later.
		setCustomToolbar();
	}
	private void setCustomToolbar(){
		findViewById(R.id.editor_account_user_details).setVisibility(View.GONE);
		editor_toolbar_view = findViewById(R.id.toolbar);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both switchers reuse these same two Animation instances for their in and out
		// transitions.
		Animation in = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		editor_tl_title_txt = (TextSwitcher) findViewById(R.id.editor_tl_title_txt);
		editor_cart_count = (TextSwitcher) findViewById(R.id.editor_cart_count);
		// ViewSwitcher asks the factory for two views when it is set, and the switcher alternates
		// between them on each setText.
		editor_tl_title_txt.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				EditorMasterCustomTextView t = new EditorMasterCustomTextView(
						LocalCartActivity.this);
				// The (Context, int) overload is the one available before API 23; the
				// single-argument form exists from Marshmallow on.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					t.setTextAppearance(LocalCartActivity.this,
							R.style.CustomFontAlexBrush_Medium);
				} else {
					t.setTextAppearance(R.style.CustomFontAlexBrush_Medium);
				}
				t.setGravity(Gravity.START);
				t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

				t.setTextColor(Color.BLACK);
				t.setTypeface(Typeface.DEFAULT,
						Typeface.NORMAL);
				return t;
			}
		});
		editor_tl_title_txt.setInAnimation(in);
		editor_tl_title_txt.setOutAnimation(out);
		editor_tl_title_txt.setText("Cart Info");

		editor_cart_count.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				TextView textView = new TextView(LocalCartActivity.this);

				textView.setGravity(Gravity.CENTER);
				// The single-argument setTextSize is in scaled sp units, unlike the explicit dip
				// size used for the title.
				textView.setTextSize(14);
				textView.setTextColor(Color.BLACK);

				return textView;
			}
		});

		editor_cart_count.setInAnimation(in);
		editor_cart_count.setOutAnimation(out);

		// Fills the count switcher as soon as it exists, from the value stored in preferences.
		checkUserCartInfo();
	}
	/**
	 * Shows the stored "LOCAL_CART_PRODUCT_COUNT" string as is, defaulting to "0". If preferences
	 * are not yet loaded, the exception is caught and the count is left unchanged.
	 */
	public void checkUserCartInfo() {
		try {
			if (editor_cart_count != null) {
				String mStrCartCount = sharedPreferences.getString("LOCAL_CART_PRODUCT_COUNT", "0");
				editor_cart_count.setText(mStrCartCount);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * Unwinds the fragment stack by entry name. One entry left means only the cart list remains,
	 * so the activity finishes with RESULT_CANCELED. Otherwise it pops until the cart list is on
	 * top, then restores the "Cart Info" title and the toolbar and calls lcf.onBackPress. Any
	 * exception falls back to finishing.
	 */
	@Override
	public void onBackPressed() {
		try {
				int stackCount = getSupportFragmentManager().getBackStackEntryCount();
				if (stackCount == 1) {
					setResult(RESULT_CANCELED, getIntent());
					finish();
					overridePendingTransition(R.anim.editor_slide_in_right,
							R.anim.editor_slide_out_left);
				}else{
					// On the upload screen, back only pops on alternate presses. With
					// isTimerUpload starting true, the first press just clears it, and the second
					// press sets it back, schedules the timer and pops.
					String frgType = getCurrentFragment();
					if(frgType!=null&& "ProductUploadFragment".equalsIgnoreCase(frgType)){
						Toast.makeText(this, "Press twice to cancel Proccess",Toast.LENGTH_LONG).show();
						if(isTimerUpload){
							isTimerUpload = false;
						}else {
							isTimerUpload = true;
							Timer buttonTimer = new Timer();
							// After delayUpload (2000 ms) the timer thread sets the static flag to
							// true.
							buttonTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									isTimerUpload = true;
								}
							}, delayUpload);
							// Below the upload screen lies either the cart list or the address
							// screen. The address screen is popped as well, so the user lands back
							// on the cart list.
							getSupportFragmentManager().popBackStackImmediate();
							String frgType_ = getCurrentFragment();
							if(frgType_!=null&& "LacalCartProductFragment".equalsIgnoreCase(frgType_)){
								LacalCartProductFragment lcf = (LacalCartProductFragment) getSupportFragmentManager()
										.findFragmentByTag("LacalCartProductFragment");

								editor_tl_title_txt.setText("Cart Info");

								editor_toolbar_view.setVisibility(View.VISIBLE);
								lcf.onBackPress();
							}else if(frgType_!=null&& "AddressFragment".equalsIgnoreCase(frgType_)){
								getSupportFragmentManager().popBackStackImmediate();
								String frgType_2 = getCurrentFragment();
								if(frgType_2!=null&& "LacalCartProductFragment".equalsIgnoreCase(frgType_2)) {
									LacalCartProductFragment lcf = (LacalCartProductFragment) getSupportFragmentManager()
											.findFragmentByTag(
													"LacalCartProductFragment");

									editor_tl_title_txt.setText("Cart Info");

									editor_toolbar_view.setVisibility(View.VISIBLE);
									lcf.onBackPress();
								}
							}else {
								setResult(RESULT_CANCELED, getIntent());
								finish();
								overridePendingTransition(R.anim.editor_slide_in_right,
										R.anim.editor_slide_out_left);
							}
						}
					}else {
						// Covers every other top screen, such as the summary. Example: from [cart,
						// address, checkOutFragment], the first pop leaves the address screen on
						// top, the branch at 228 pops it, and the cart list is shown.
						getSupportFragmentManager().popBackStackImmediate();
						String frgType_ = getCurrentFragment();
						if (frgType_ != null && "LacalCartProductFragment".equalsIgnoreCase(frgType_)) {
							LacalCartProductFragment lcf = (LacalCartProductFragment) getSupportFragmentManager()
									.findFragmentByTag("LacalCartProductFragment");

							editor_tl_title_txt.setText("Cart Info");

							editor_toolbar_view.setVisibility(View.VISIBLE);
							lcf.onBackPress();
						} else if (frgType_ != null && "ProductUploadFragment".equalsIgnoreCase(frgType_)) {
							getSupportFragmentManager().popBackStackImmediate();
							String frgType_2 = getCurrentFragment();
							if (frgType_2 != null && "AddressFragment".equalsIgnoreCase(frgType_2)) {
								getSupportFragmentManager().popBackStackImmediate();
								String frgType_3 = getCurrentFragment();
								if (frgType_3 != null && "LacalCartProductFragment".equalsIgnoreCase(frgType_3)) {
									LacalCartProductFragment lcf = (LacalCartProductFragment) getSupportFragmentManager()
											.findFragmentByTag("LacalCartProductFragment");

									editor_tl_title_txt.setText("Cart Info");

									editor_toolbar_view.setVisibility(View.VISIBLE);
									lcf.onBackPress();
								}
							}
						}else if(frgType_!=null&& "AddressFragment".equalsIgnoreCase(frgType_)){
							getSupportFragmentManager().popBackStackImmediate();
							String frgType_2 = getCurrentFragment();
							if(frgType_2!=null&& "LacalCartProductFragment".equalsIgnoreCase(frgType_2)) {
								LacalCartProductFragment lcf = (LacalCartProductFragment) getSupportFragmentManager()
										.findFragmentByTag("LacalCartProductFragment");

								editor_tl_title_txt.setText("Cart Info");

								editor_toolbar_view.setVisibility(View.VISIBLE);
								lcf.onBackPress();
							}
						} else {
							setResult(RESULT_CANCELED, getIntent());
							finish();
							overridePendingTransition(R.anim.editor_slide_in_right,
									R.anim.editor_slide_out_left);
						}
					}
				}
		} catch (Exception e) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
			overridePendingTransition(R.anim.editor_slide_in_right,
					R.anim.editor_slide_out_left);
		}
	}
	/**
	 * count_ is ignored; the displayed number is reread from "LOCAL_CART_PRODUCT_COUNT" in
	 * preferences.
	 */
	@Override public void lacalCartUpdateCount(int count_) {
		checkUserCartInfo();
	}

	@Override
	public void startAdressFragmentCalBack() {
		// A missing "userStatus" gives null, which also routes to the address screen.
		String userStatus = sharedPreferences.getString("userStatus", null);
		// only a user with status "1" goes straight to checkout, others enter an address first
		if(!"1".equals(userStatus)) {
			editor_toolbar_view.setVisibility(View.GONE);
			AddressFragmentNew af = AddressFragmentNew.newInstance("0", "0");
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
							R.anim.editor_old_fragment_slide_left_exit,
							R.anim.editor_old_fragment_slide_right_enter,
							R.anim.editor_old_fragment_slide_right_exit)
					.add(R.id.editor_cart_parenelayout, af, "AddressFragment")
					.addToBackStack("AddressFragment").commitAllowingStateLoss();
		}else{
			startCheckOutProcess();
		}
	}
	/**
	 * Goes straight to the summary only if no product has sync status "0"; otherwise it opens the
	 * upload screen first. Example: statuses ["1", "0"] clear the flag, so upload is shown. An
	 * empty cart keeps the flag true and goes to the summary. A product whose getSync_status
	 * returns null would throw here.
	 */
	private void startCheckOutProcess(){
		boolean flagCheckSync = true;
		for (Product product : CartProductList.ITEMS) {
			if(product.getSync_status().equals("0")){
				flagCheckSync = false;
			}
		}
		if(flagCheckSync){
			editor_tl_title_txt.setText("Summary");
			editor_toolbar_view.setVisibility(View.VISIBLE);
			// The cart ID comes from preferences "LOCAL_CART_ID" (default "0"), not from the
			// CART_ID extra read in onCreate.
			CheckOutFragment cof = CheckOutFragment.newInstance(sharedPreferences.getString("LOCAL_CART_ID", "0")
					,CartProductList.TOTAL_CART_PRICE);

			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
							R.anim.editor_old_fragment_slide_left_exit,
							R.anim.editor_old_fragment_slide_right_enter,
							R.anim.editor_old_fragment_slide_right_exit)
					.add(R.id.editor_cart_parenelayout, cof, "checkOutFragment")
					.addToBackStack("checkOutFragment").commitAllowingStateLoss();
		}else {
			editor_toolbar_view.setVisibility(View.GONE);
			ProductUploadFragment puf = ProductUploadFragment.newInstance(1,
					sharedPreferences.getString("LOCAL_CART_ID", "0"));
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
							R.anim.editor_old_fragment_slide_left_exit,
							R.anim.editor_old_fragment_slide_right_enter,
							R.anim.editor_old_fragment_slide_right_exit)
					.add(R.id.editor_cart_parenelayout, puf, "ProductUploadFragment")
					.addToBackStack("ProductUploadFragment").commitAllowingStateLoss();
		}
	}

	/**
	 * After an address is saved, the same sync check decides between upload and summary.
	 */
	@Override
	public void onAddressUploadProductCallBack() {
		startCheckOutProcess();
	}
	/**
	 * Returns the top back stack entry's name, which in this class always equals the fragment tag.
	 * With an empty stack, topIndex is -1, getBackStackEntryAt throws, and null is returned.
	 */
	public String getCurrentFragment(){
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			int topIndex = fragmentManager.getBackStackEntryCount()-1;
			FragmentManager.BackStackEntry frag = fragmentManager.getBackStackEntryAt(topIndex);
			return frag.getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * The upload screen is popped first in every case. Success opens the summary. A specific error
	 * message is shown, and if the cart list is then on top, the address screen is opened so the
	 * details can be re-entered. A null or generic message shows the generic toast and unwinds to
	 * the cart list.
	 */
	@Override
	public void onUploadCallBack(boolean action,String errMsg) {
		getSupportFragmentManager().popBackStackImmediate();
		if(action){

			editor_tl_title_txt.setText("Summary");
			editor_toolbar_view.setVisibility(View.VISIBLE);

			CheckOutFragment cof = CheckOutFragment.newInstance(sharedPreferences.getString("LOCAL_CART_ID", "0")
			,CartProductList.TOTAL_CART_PRICE);


			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
							R.anim.editor_old_fragment_slide_left_exit,
							R.anim.editor_old_fragment_slide_right_enter,
							R.anim.editor_old_fragment_slide_right_exit)
					.add(R.id.editor_cart_parenelayout, cof, "checkOutFragment")
					.addToBackStack("checkOutFragment").commitAllowingStateLoss();
		}else if (errMsg != null && !"Sorry,Please try again after some time".equals(errMsg)){
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
			String frgType = getCurrentFragment();
			if(frgType!=null&& "LacalCartProductFragment".equalsIgnoreCase(frgType)) {
				editor_toolbar_view.setVisibility(View.GONE);
				AddressFragmentNew af = AddressFragmentNew.newInstance("0", "0");
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
								R.anim.editor_old_fragment_slide_left_exit,
								R.anim.editor_old_fragment_slide_right_enter,
								R.anim.editor_old_fragment_slide_right_exit)
						.add(R.id.editor_cart_parenelayout, af, "AddressFragment")
						.addToBackStack("AddressFragment").commitAllowingStateLoss();
			}
		}else {
			Toast.makeText(this, "Sorry,Please try again after some time", Toast.LENGTH_LONG).show();
			String frgType = getCurrentFragment();
			// The address screen may sit above the cart list; it is popped before the cart list is
			// refreshed.
			if(frgType!=null&& "AddressFragment".equalsIgnoreCase(frgType)) {
				getSupportFragmentManager().popBackStackImmediate();
				String stype = getCurrentFragment();
				if(stype!=null&& "LacalCartProductFragment".equalsIgnoreCase(stype)){
					LacalCartProductFragment lcf = (LacalCartProductFragment)getSupportFragmentManager()
							.findFragmentByTag("LacalCartProductFragment");

					editor_tl_title_txt.setText("Cart Info");

					editor_toolbar_view.setVisibility(View.VISIBLE);
					lcf.onBackPress();
				}
			}else if(frgType!=null&& "LacalCartProductFragment".equalsIgnoreCase(frgType)) {
				LacalCartProductFragment lcf = (LacalCartProductFragment)getSupportFragmentManager()
						.findFragmentByTag("LacalCartProductFragment");

				editor_tl_title_txt.setText("Cart Info");

				editor_toolbar_view.setVisibility(View.VISIBLE);
				lcf.onBackPress();
			}
		}
	}
	/**
	 * When the logger flag is on, logs one event per product and then one for the whole cart. The
	 * order task starts in every case, and each logging step catches its own exceptions so a
	 * logging failure never blocks the order.
	 */
	@Override
	public void liveCartCallBackListener(String paymentKey,double total_amount_,String couponCode) {
		if(EditorMasterLogger.IS_MASTER_FB_LOGGER_ENABLED) {
			try {
				// A missing country code counts as "IN". It selects the "R" or "D" key of the
				// price JSON and the rupee sign or "$" as the currency.
				boolean isIndia = sharedPreferences.getString("COUNTRY_CODE", "IN").equals("IN");
				for (Product product : CartProductList.ITEMS) {
					try {
						// The price goes through Float.valueOf before widening to double, so it
						// carries float precision. For example, "199.99" becomes about
						// 199.99000549.
						double price = Float.valueOf(isIndia ? new JSONObject(product.getProOrgPrice()).getString("R") :
								new JSONObject(product.getProOrgPrice()).getString("D"));
						try {
							EditorConstant measurementLogs = new EditorConstant();
							// Index 1 and index 0 of the returned array are passed to the logger,
							// so the array needs at least two elements; a shorter one throws and
							// is caught below.
							String[] masterLoggerData = measurementLogs.getMasterContentTypeID(product.getProduct_type());
							EditorMasterLogger.masterLogger(this, EditorMasterLogger.LoggerType.CustomInitiatedCheckout.toString(),
									masterLoggerData[1], masterLoggerData[0], isIndia ? "\u20B9" : "$",
									price, "", 1, "", "", false);
						} catch (Exception innerex) {
							innerex.printStackTrace();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// price is not a per-country JSON object, read it as a plain number
						try {
							// Used when getProOrgPrice is not a JSON object or lacks the selected
							// key.
							double price = EditorConstant.getDouble(product.getProOrgPrice());
							try {
								EditorConstant measurementLogs = new EditorConstant();
								String[] masterLoggerData = measurementLogs.getMasterContentTypeID(product.getProduct_type());
								EditorMasterLogger.masterLogger(this, EditorMasterLogger.LoggerType.CustomInitiatedCheckout.toString(),
										masterLoggerData[1], masterLoggerData[0], isIndia ? "\u20B9" : "$",
										price, "", 1, "", "", false);
							} catch (Exception innerex) {
								innerex.printStackTrace();
							}
						} catch (Exception priceEx) {
							priceEx.printStackTrace();
						}
					}
				}
				// The count is parsed with Integer.parseInt. A non-numeric stored value throws,
				// which skips only this cart-level event.
				EditorMasterLogger.masterLogger(this, EditorMasterLogger.LoggerType.InitiatedCheckout.toString(),
						EditorMasterLogger.LoggerType.InitiatedCheckout.toString(), EditorMasterLogger.LoggerType.InitiatedCheckout.toString(),
						isIndia ? "\u20B9" : "$", total_amount_, "", Integer.parseInt(sharedPreferences.getString("LOCAL_CART_PRODUCT_COUNT", "0")), "", "", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		new AddProductToLiveCart(paymentKey,total_amount_,couponCode).execute();
	}

	/**
	 * Hides the toolbar and pops the top entry, usually the summary. It also pops an address
	 * screen found beneath it, then adds a fresh one, so at most one address entry remains.
	 * Example: [cart, address, checkOutFragment] becomes [cart], then [cart, address].
	 */
	@Override
	public void editAddressCallBackListener() {

		if(editor_toolbar_view==null){
			editor_toolbar_view = findViewById(R.id.toolbar);
		}
		editor_toolbar_view.setVisibility(View.GONE);
		getSupportFragmentManager().popBackStackImmediate();
		String ftype = getCurrentFragment();
		if(ftype!=null&&ftype.equals("AddressFragment")){
			getSupportFragmentManager().popBackStackImmediate();
		}
		AddressFragmentNew af = AddressFragmentNew.newInstance("0", "0");
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
						R.anim.editor_old_fragment_slide_left_exit,
						R.anim.editor_old_fragment_slide_right_enter,
						R.anim.editor_old_fragment_slide_right_exit)
				.add(R.id.editor_cart_parenelayout, af, "AddressFragment")
				.addToBackStack("AddressFragment").commitAllowingStateLoss();
	}
	/**
	 * Places the order in three steps. onPreExecute shows a modal dialog. doInBackground posts a
	 * multipart form with the user, address and product IDs, and returns "OK" with cartURL set on
	 * success, or null otherwise. onPostExecute, on the UI thread, either finishes with the URL or
	 * shows errorMsg.
	 */
	private class AddProductToLiveCart extends AsyncTask<Integer, Integer, String> {
		String serverCouponCode,paymentOption,cartURL;
		/**
		 * totalSize is the request body length, read by the progress listener while the body is
		 * being written.
		 */
		float totalSize;
		String ERROR_PAYMENT_GATEWAY_WITH_SERVER_RESPONSE = "ERROR_PAYMENT_GATEWAY_WITH_SERVER_RESPONSE";
		String ERROR_PAYMENT_GATEWAY = "ERROR_PAYMENT_GATEWAY";
		/**
		 * Shown on any failure. It is replaced only when the server reports one of the two
		 * messages checked in doInBackground.
		 */
		String errorMsg = "Sorry,Please try again after some time";
		double Total;
		AddProductToLiveCart(String paymentOption,double total,String couponCode){
			this.paymentOption = paymentOption;
			this.Total= total;
			this.serverCouponCode = couponCode;
		}
		@Override
		protected void onPreExecute() {
			// A new dialog is built on every run; it cannot be dismissed by the user.
			initDialogGifView("Placing Your Order...");
			animationDialog__.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... arg0) {
			// This local copy shadows the activity field and reads preferences from the background
			// thread.
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LocalCartActivity.this);

			// A summary of the user's contact and address details, attached to every error report
			// this task sends.
			String userDetailsErrorLogString;
			try {
				userDetailsErrorLogString = sharedPreferences.getString("userEmailID", "INVALID") + "\n" +
						sharedPreferences.getString("userName", "INVALID") + " , " + sharedPreferences.getString("lastName", "INVALID") + "\n" +
						sharedPreferences.getString("street", "INVALID") + "\n" + sharedPreferences.getString("city", "INVALID") + ", " +
						sharedPreferences.getString("state", "INVALID") + "\n" + sharedPreferences.getString("countryCode", "INVALID") + "- " +
						sharedPreferences.getString("pincode", "INVALID") + "\nMobile No: " +
						sharedPreferences.getString("telephone", "INVALID");
			} catch (Exception e) {
				e.printStackTrace();
				userDetailsErrorLogString = "Not Available";
			}
			try {
				// Joins the server product IDs with commas and no trailing comma. Example: IDs 12,
				// 15 and 20 give "12,15,20".
				StringBuilder concatenatedString = new StringBuilder();
				final int SIZE = CartProductList.ITEMS.size();
				for (int i =0; i < SIZE; i++){
					if (i < SIZE -1) {
						concatenatedString.append(CartProductList.ITEMS.get(i).getServerProductId()).append(",");
					}else {
						concatenatedString.append(CartProductList.ITEMS.get(i).getServerProductId());
					}
				}
				// An empty cart returns null before any network call, so onPostExecute shows the
				// generic error.
				if (concatenatedString.toString().length()<= 0) return null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost httppost = new HttpPost(new EditorConstant().API_LIVE_CART_URL);
					EditorAndroidMultiPartEntity entityBuilder = new EditorAndroidMultiPartEntity(
							new EditorAndroidMultiPartEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
									// totalSize is a float, so the division is not integer
									// division. Example: 512 of 2048 bytes gives 25.
									publishProgress((int) ((num / totalSize) * 100));
								}
							});
					entityBuilder.addPart("emailId", new StringBody(sharedPreferences.getString("userEmailID", "INVALID"), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("consumerKey", new StringBody("YOUR_CONSUMER_KEY", ContentType.TEXT_PLAIN));
					entityBuilder.addPart("consumerSecret", new StringBody("YOUR_CONSUMER_SECRET", ContentType.TEXT_PLAIN));
					entityBuilder.addPart("fName", new StringBody(sharedPreferences.getString("userName", "INVALID"), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("lName", new StringBody(sharedPreferences.getString("lastName", "INVALID"), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("street0", new StringBody(sharedPreferences.getString("street", "INVALID"), ContentType.TEXT_PLAIN));
					// The same "street" preference fills both street0 and street1.
					entityBuilder.addPart("street1", new StringBody(sharedPreferences.getString("street", "INVALID"), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("city", new StringBody(sharedPreferences.getString("city", "INVALID"), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("region", new StringBody(sharedPreferences.getString("state", "INVALID"), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("country", new StringBody(sharedPreferences.getString("countryCode", "INVALID"), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("postcode", new StringBody(sharedPreferences.getString("pincode", "INVALID"), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("mobileNo", new StringBody(sharedPreferences.getString("telephone", "INVALID"), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("productId", new StringBody(concatenatedString.toString(), ContentType.TEXT_PLAIN));
					entityBuilder.addPart("paymentmethod", new StringBody(paymentOption, ContentType.TEXT_PLAIN));
					entityBuilder.addPart("couponCode", new StringBody(serverCouponCode, ContentType.TEXT_PLAIN));
					// Must be set before the request is executed, because the progress callback
					// divides by it while the body is sent.
					totalSize = entityBuilder.getContentLength();
					httppost.setEntity(entityBuilder);
					// Making server call
					HttpResponse response = httpClient.execute(httppost);
					HttpEntity resEntity = response.getEntity();
					int statusCode = response.getStatusLine().getStatusCode();
					// A non-200 status sends no report and falls through to return null, so the
					// user sees the generic message.
					if (statusCode != HttpStatus.SC_OK) {
						// Server response is not 200
					} else {
						// Receive response from server
						String serverResponse = EntityUtils.toString(resEntity);
						// A missing "status", "product" or "redirect_url" key throws
						// JSONException, which the catch below reports.
						String status = new JSONObject(serverResponse).getString("status");
						String message = "";
						if (status.equalsIgnoreCase("success")) {
							JSONObject product = new JSONObject(serverResponse).getJSONObject("product");
							System.out.println("productUrl:" + product.toString());
							cartURL = product.getString("redirect_url");
							return "OK";
						} else {
							message = new JSONObject(serverResponse).getString("message");
							EditorMasterLogger.sendEMail(LocalCartActivity.this, ERROR_PAYMENT_GATEWAY_WITH_SERVER_RESPONSE, "Server has responded error:" + message, userDetailsErrorLogString);
							// Only these two server messages are shown to the user verbatim; any
							// other message leaves the generic text.
							if (message != null && (message.equals("Invalid email address") || message.equals("Invalid Zip Code"))) {
								errorMsg = message;
							}
						}
					}
				} catch (IOException | JSONException e) {
					EditorMasterLogger.sendEMail(LocalCartActivity.this, ERROR_PAYMENT_GATEWAY, "Error: " + e.getMessage(), userDetailsErrorLogString);
					e.printStackTrace();
				}
			} catch (Exception e) {
				EditorMasterLogger.sendEMail(LocalCartActivity.this, ERROR_PAYMENT_GATEWAY, "Error: " + e.getMessage(), userDetailsErrorLogString);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Clearing the flag stops the GIF stop-callback from restarting the animation.
			isDialogGifanimation = false;
			animationDialog__.dismiss();
			if (result !=null&&"OK".equalsIgnoreCase(result)){
				if(EditorMasterLogger.IS_MASTER_FB_LOGGER_ENABLED) {
					try {
						EditorMasterLogger.masterLogger(LocalCartActivity.this, EditorMasterLogger.LoggerType.InitiatedCheckout.toString(),
								EditorMasterLogger.LoggerType.InitiatedCheckout.toString(), "PaymentOption-"+paymentOption+",Success got CartUrl",
								sharedPreferences.getString("COUNTRY_CODE", "IN").equals("IN") ? "\u20B9" : "$", Total, "",
								Integer.parseInt(sharedPreferences.getString("LOCAL_CART_PRODUCT_COUNT", "0")), "", "", true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The redirect URL is added to the launching intent, which is returned as the
				// result data with RESULT_OK.
				getIntent().putExtra("URL",cartURL);
				setResult(RESULT_OK, getIntent() );
				finish();
				overridePendingTransition(R.anim.editor_slide_in_right,
						R.anim.editor_slide_out_left);
			}else if(result !=null&&"EMPTY".equalsIgnoreCase(result)) {
				Toast.makeText(LocalCartActivity.this,"Cart is Empty",Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED, getIntent());
				finish();
				overridePendingTransition(R.anim.editor_slide_in_right,
						R.anim.editor_slide_out_left);
			}
			else {
				if(EditorMasterLogger.IS_MASTER_FB_LOGGER_ENABLED) {
					try {
						EditorMasterLogger.masterLogger(LocalCartActivity.this, EditorMasterLogger.LoggerType.InitiatedCheckout.toString(),
								EditorMasterLogger.LoggerType.InitiatedCheckout.toString(), "PaymentOption-"+paymentOption+",Error-"+errorMsg,
								sharedPreferences.getString("COUNTRY_CODE", "IN").equals("IN") ? "\u20B9" : "$", Total, "",
								Integer.parseInt(sharedPreferences.getString("LOCAL_CART_PRODUCT_COUNT", "0")), "", "", true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(LocalCartActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Replaced with a new dialog on each initDialogGifView call.
	 */
	Dialog animationDialog__;
	/**
	 * Milliseconds before the back-press timer in onBackPressed sets isTimerUpload back to true.
	 */
	long delayUpload = 2000;
	EditorMasterGifImageView animationUpload_imageview;
	/**
	 * While true, each time the GIF stops it is restarted; once false, the next stop dismisses the
	 * dialog.
	 */
	boolean isDialogGifanimation = false;
	/**
	 * Static, so its value is shared by every instance of the activity. It is also written from
	 * the Timer thread.
	 */
	static Boolean isTimerUpload = true;
	/**
	 * Builds a title-less, transparent, non-cancelable dialog showing hintText and a GIF. The GIF
	 * loops by being restarted each time it stops, until isDialogGifanimation is cleared. The GIF
	 * bytes come from EditorGifDataDownloader, and the animation starts once they arrive.
	 */
	void initDialogGifView(String hintText) {
		animationDialog__ = new Dialog(this);
		animationDialog__.requestWindowFeature(Window.FEATURE_NO_TITLE);
		animationDialog__.setContentView(R.layout.upload_dialog_view);
		animationDialog__.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		this.animationUpload_imageview = (EditorMasterGifImageView) animationDialog__
				.findViewById(R.id.upload_imageview);
		TextView textUpload_imageview = (TextView) animationDialog__
				.findViewById(R.id.upload_imageview_tv);
		textUpload_imageview.setText(hintText);
		animationDialog__.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_left_right;
		animationDialog__.setCancelable(false);
		isDialogGifanimation = true;

		animationUpload_imageview.setOnFrameAvailable(new EditorMasterGifImageView.OnFrameAvailable() {

			@Override
			public Bitmap onFrameAvailable(Bitmap bitmap) {
				return bitmap;
			}
		});
		animationUpload_imageview.setOnAnimationStop(new EditorMasterGifImageView.OnAnimationStop() {
			@Override
			public void onAnimationStop() {
				// Posts the restart or dismiss to the main thread, whichever thread reports the
				// stop.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isDialogGifanimation) {
							if (animationUpload_imageview != null) {
								try {
									animationUpload_imageview.resetAnimation();
									animationUpload_imageview.startAnimation();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							animationDialog__.dismiss();
						}
					}
				});
			}
		});

		EditorGifDataDownloader datadownload = new EditorGifDataDownloader(this) {

			@Override
			protected void onPostExecute(byte[] bytes) {
				animationUpload_imageview.setBytes(bytes);
				animationUpload_imageview.startAnimation();
				isDialogGifanimation = true;
			}
		};
		datadownload.execute("gear_moment_giff.gif");
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
