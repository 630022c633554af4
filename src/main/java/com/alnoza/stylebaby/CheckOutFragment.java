/*
 * Runs the checkout screen for a cart. It reads the cart subtotal from its arguments and works out
 * shipping and a prepaid reduction from the items in CartProductList.ITEMS, then shows the totals
 * and a delivery address built from default shared preferences. Payment buttons report the method,
 * the amount and any applied coupon code to the host activity through
 * OnCheckOutInteractionListener, which onAttach requires and onDetach clears. A coupon is checked
 * by the ValidateCoupon task, which posts to a server and, on success, changes discountTotal,
 * isCouponApplied and serverCouponCode. A static flag, set back by a Timer after one second, drops
 * repeated taps on the address-edit and the four payment buttons.
 */
package com.alnoza.stylebaby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alnoza.stylebaby.dbutils.Product;
import com.alnoza.stylebaby.localcart.CartProductList;
import com.alnoza.stylebaby.utils.CustomerAddressInfo;
import com.alnoza.stylebaby.utils.EditorAndroidMultiPartEntity;
import com.alnoza.stylebaby.utils.EditorConstant;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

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
 * Create it through newInstance so that the cart id and subtotal arrive as arguments. The host
 * activity must implement OnCheckOutInteractionListener, or attaching the fragment throws.
 */
public class CheckOutFragment extends Fragment {


    /**
     * Bundle keys that newInstance writes and onCreate reads, in the same order: first the cart
     * id, then the subtotal.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View view;

    TextView editor_delivery_address_view_text, check_sub__total_txt, check_total_txt, footer_shipping_txt, footer_coupon__txt, footer_coupon_amount
            , footer_cod_chrg_txt_label, footer_coupon_remove_btn, footer_cod_chrg_txt, editor_checkout_address_edit_Btn;

    LinearLayout coupon_label_ly_out, coupon_ly_out, cod_chrg_ly_out;

    Button editor_order_btn_cod, editor_order_btn_card, editor_order_btn_paypal, editor_order_btn_paytm, editor_coupon_Btn;

    EditText editor_coupon_editText;

    /**
     * Set from the arguments in onCreate, and left null when there are none. mSubTotal is later
     * both shown and parsed in intiAddress.
     */
    private String mCartId, mSubTotal;

    LinearLayout editor_checkout_coupon_layout;

    SharedPreferences sharedPreferences;

    RelativeLayout editor_check_ly;

    /**
     * Total is the subtotal plus shipping, and a coupon never changes it. discountTotal equals
     * Total until a coupon succeeds, and then holds the server's final amount. prePaidoff is the
     * reduction the cash-on-delivery dialog offers for paying by card.
     */
    double Total, prePaidoff, discountTotal;

    private OnCheckOutInteractionListener mListener;

    int width, height;

    /**
     * Static, so all instances share it. A tap clears it, and a Timer thread sets it back after
     * delayCheckOut milliseconds (1000). Any guarded tap within that second does nothing.
     */
    static boolean isCheckOutTimer = true;
    int delayCheckOut = 1000;

    /**
     * serverCouponCode holds the code the server accepted, is "" after a removal or a failure, and
     * is null before any attempt. isCouponCOD comes from the server response and is only consulted
     * while isCouponApplied is true.
     */
    String serverCouponCode;
    boolean isCouponCOD = false;
    boolean isCouponApplied = false;

    /**
     * Each product type is followed by a comma, so two items give "a,b,". ValidateCoupon drops the
     * last character before sending it.
     */
    String productTypeList="";

    public CheckOutFragment() {

    }

    /**
     * subTotal is the cart subtotal as a string. onCreateView displays it and adds shipping to it.
     */
    public static CheckOutFragment newInstance(String cartId, String subTotal) {
        CheckOutFragment fragment = new CheckOutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, cartId);
        args.putString(ARG_PARAM2, subTotal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
        if (getArguments() != null) {
            mCartId = getArguments().getString(ARG_PARAM1);
            mSubTotal = getArguments().getString(ARG_PARAM2);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_check_out, container, false);

        // The screen size stored here is used later by setViewForPrepaidOff to size the dialog
        // image and buttons.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        // Must run after view is assigned, because every widget lookup goes through it.
        intiAddress();

        return view;
    }


    /**
     * Binds the widgets, fills in prices and the address, and wires all click handlers. It runs on
     * each view creation, so Total, shipping and prePaidoff reflect the cart at that moment.
     */
    void intiAddress() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        editor_check_ly = (RelativeLayout) view.findViewById(R.id.editor_check_ly);
        // The empty listener makes the root layout clickable, so touches on it are consumed and do
        // not reach views behind the fragment.
        editor_check_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        editor_delivery_address_view_text = (TextView) view.findViewById(R.id.editor_delivery_address_view_text);
        editor_checkout_address_edit_Btn = (TextView) view.findViewById(R.id.editor_checkout_address_edit_Btn);
        footer_cod_chrg_txt = (TextView) view.findViewById(R.id.footer_cod_chrg_txt);
        footer_cod_chrg_txt_label = (TextView) view.findViewById(R.id.footer_cod_chrg_txt_label);
        footer_shipping_txt = (TextView) view.findViewById(R.id.footer_shipping_txt);
        check_total_txt = (TextView) view.findViewById(R.id.check_total_txt);
        check_sub__total_txt = (TextView) view.findViewById(R.id.check_sub__total_txt);

        editor_order_btn_cod = (Button) view.findViewById(R.id.editor_order_btn_cod);
        editor_order_btn_card = (Button) view.findViewById(R.id.editor_order_btn_card);
        editor_order_btn_paypal = (Button) view.findViewById(R.id.editor_order_btn_paypal);
        editor_order_btn_paytm = (Button) view.findViewById(R.id.editor_order_btn_paytm);


        editor_coupon_editText = (EditText) view.findViewById(R.id.editor_coupon_editText);
        editor_coupon_Btn = (Button) view.findViewById(R.id.editor_coupon_Btn);
        coupon_ly_out = (LinearLayout) view.findViewById(R.id.coupon_ly_out);
        coupon_label_ly_out = (LinearLayout) view.findViewById(R.id.coupon_label_ly_out);
        editor_checkout_coupon_layout = (LinearLayout) view.findViewById(R.id.editor_checkout_coupon_layout);
        footer_coupon__txt = (TextView) view.findViewById(R.id.footer_coupon__txt);
        footer_coupon_remove_btn = (TextView) view.findViewById(R.id.footer_coupon_remove_btn);
        cod_chrg_ly_out = (LinearLayout) view.findViewById(R.id.cod_chrg_ly_out);
        footer_coupon_amount = (TextView) view.findViewById(R.id.footer_coupon_amount);


        // Starting state: the coupon entry field is visible and the applied-coupon rows stay
        // hidden until ValidateCoupon succeeds.
        editor_checkout_coupon_layout.setVisibility(View.VISIBLE);
        coupon_ly_out.setVisibility(View.GONE);
        coupon_label_ly_out.setVisibility(View.GONE);


        String currency = "₹ ";
        boolean isIndia = true;
        // COUNTRY_CODE defaults to "IN", so a missing preference takes the else branch: rupee
        // sign, cash on delivery with its charge row, and the Paytm button. Any other code shows
        // the dollar sign and PayPal, and hides cash on delivery.
        if (!sharedPreferences.getString("COUNTRY_CODE", "IN").equals("IN")) {
            currency = "$ ";
            isIndia = false;
            editor_order_btn_cod.setVisibility(View.GONE);
            footer_cod_chrg_txt.setVisibility(View.GONE);
            footer_cod_chrg_txt_label.setVisibility(View.GONE);
            editor_order_btn_paypal.setVisibility(View.VISIBLE);
            editor_order_btn_paytm.setVisibility(View.GONE);

        } else {
            editor_order_btn_cod.setVisibility(View.VISIBLE);
            footer_cod_chrg_txt.setVisibility(View.VISIBLE);
            footer_cod_chrg_txt_label.setVisibility(View.VISIBLE);
            editor_order_btn_paypal.setVisibility(View.GONE);
            editor_order_btn_paytm.setVisibility(View.VISIBLE);
        }

        check_sub__total_txt.setText(currency + "" + mSubTotal);
        // mSubTotal is the subtotal as text. It is shown as-is and parsed for the total.
        double subTotal = EditorConstant.getDouble(mSubTotal);

        // Prepaid discount and shipping
        double shipping = 0;
        // tempShip adds up the shipping of every item. It only reaches shipping when the group is
        // not "2".
        double tempShip = 0;
        try {
            // The prepaid reduction is read from the first cart item only: the "R" key of its JSON
            // in India, and 0 elsewhere. A null or empty cart gives 100.
            if (CartProductList.ITEMS != null && CartProductList.ITEMS.size() > 0) {
                if(isIndia) {
                    JSONObject jsonObject = new JSONObject(CartProductList.ITEMS.get(0).getProductPrepaid_offPrices());
                    prePaidoff = EditorConstant.getDouble(jsonObject.getString("R"));
                }else{
                    prePaidoff =EditorConstant.getDouble("0");
                }
            } else {
                prePaidoff = 100;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prePaidoff = EditorConstant.getDouble(CartProductList.ITEMS.get(0).getProductPrepaid_offPrices());
        }

        productTypeList = "";
        // Each item adds its type to productTypeList and its shipping price to tempShip. The price
        // comes from JSON key "R" in India and "D" elsewhere, or from the raw string when the
        // field is not JSON. For example, {"R":"50"} and {"R":"40"} in India give 90.
        for (Product product : CartProductList.ITEMS) {
            productTypeList =productTypeList +product.getProduct_type()+",";
            String shippingPriceStr;
            try {
                if (isIndia) {
                    JSONObject jsonObject = new JSONObject(product.getProductShippingPrice());
                    shippingPriceStr = jsonObject.getString("R");
                } else {
                    JSONObject jsonObject = new JSONObject(product.getProductShippingPrice());
                    shippingPriceStr = jsonObject.getString("D");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                shippingPriceStr = product.getProductShippingPrice();
            }

            tempShip = tempShip + EditorConstant.getDouble(shippingPriceStr);
        }
        // GROUP_ID defaults to "0". Group "2" gets no shipping and no prepaid reduction, and the
        // cash-on-delivery button then skips the dialog.
        String groupID = sharedPreferences.getString("GROUP_ID", "0");
        if ("2".equals(groupID)) {
            prePaidoff = 0;
            shipping = 0;
        } else {
            shipping = tempShip;
        }


        // Java prints a double with at least one decimal place, so 90 shows as "90.0".
        footer_shipping_txt.setText(currency + "" + shipping);

        footer_cod_chrg_txt.setText(currency + "" + prePaidoff);

        // Total
        Total = subTotal + shipping;
        // For example, a subtotal of 500 plus shipping of 90 gives Total 590. discountTotal starts
        // at that same 590.
        discountTotal = Total;
        check_total_txt.setText(currency + "" + Total);

        // Delivery Address
        CustomerAddressInfo customerAddressInfo;
        // The country name uses the "countryCode" preference, which is a different key from
        // COUNTRY_CODE, the key that picks currency and payment buttons.
        String countryName = EditorConstant.getCountryName(getActivity().getAssets(), sharedPreferences.getString("countryCode", null));
        customerAddressInfo = new CustomerAddressInfo("0", sharedPreferences.getString("userEmailID", null), sharedPreferences.getString("userName", null),
                sharedPreferences.getString("lastName", null), sharedPreferences.getString("street", null), sharedPreferences.getString("pincode", null),
                sharedPreferences.getString("city", null), sharedPreferences.getString("state", null), countryName,
                sharedPreferences.getString("telephone", null));

        // The "+91-" prefix is added only when the "countryCode" preference equals "IN".
        editor_delivery_address_view_text.setText(customerAddressInfo.getName() + ", " + customerAddressInfo.getLastName() + "\n" +
                customerAddressInfo.getAddress() + ", " + customerAddressInfo.getCity() + ", " + customerAddressInfo.getState() + ", " +
                customerAddressInfo.getCountryCode() + " - " + customerAddressInfo.getPincode() + ".\nPh : " + ("IN".equals(sharedPreferences.getString("countryCode", null)) ? "+91-" : "") + customerAddressInfo.getMobileNo() + ".\nEmail : " + customerAddressInfo.getEmail() + ".");


        // Address editing is left to the host through editAddressCallBackListener, behind the same
        // one-second tap guard.
        editor_checkout_address_edit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isCheckOutTimer) {
                    isCheckOutTimer = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isCheckOutTimer = true;
                        }
                    }, delayCheckOut);
                    mListener.editAddressCallBackListener();

                }

            }
        });


        // With a coupon applied, cash on delivery is allowed only when the server marked the
        // coupon isCouponCOD, and then it charges discountTotal. Without a coupon, group "2" pays
        // Total at once, and other groups choose in the dialog.
        editor_order_btn_cod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isCheckOutTimer) {
                    isCheckOutTimer = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isCheckOutTimer = true;
                        }
                    }, delayCheckOut);

                    if (isCouponApplied) {
                        if (isCouponCOD) {
                            mListener.liveCartCallBackListener("cashondelivery", discountTotal, isCouponApplied ? serverCouponCode : "");
                        } else {
                            Toast.makeText(getActivity(), "Cash On Delivery is not applicable for Coupon", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        String groupID = sharedPreferences.getString("GROUP_ID", "0");
                        if ("2".equals(groupID)) {
                            mListener.liveCartCallBackListener("cashondelivery", Total, isCouponApplied ? serverCouponCode : "");
                        } else {
                            // The dialog offers cash on delivery at Total and card at Total minus
                            // prePaidoff, e.g. 600 and 500 when prePaidoff is 100, and each button
                            // passes the amount it shows to the listener.
                            setViewForPrepaidOff(String.valueOf(Total), String.valueOf(Total - prePaidoff));
                        }
                    }

                }
            }
        });

        // Uses "ccavenuepay" when COUNTRY_CODE is "IN" and "paypal_express" otherwise. The amount
        // passed is Total, and an applied coupon travels only as its code.
        editor_order_btn_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckOutTimer) {
                    isCheckOutTimer = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isCheckOutTimer = true;
                        }
                    }, delayCheckOut);

                    mListener.liveCartCallBackListener(sharedPreferences.getString("COUNTRY_CODE", "IN").equals("IN") ? "ccavenuepay" : "paypal_express", Total, isCouponApplied ? serverCouponCode : "");
                }

            }
        });

        // Shown only outside India and sends the fixed method "paypal_express" with Total.
        editor_order_btn_paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckOutTimer) {
                    isCheckOutTimer = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isCheckOutTimer = true;
                        }
                    }, delayCheckOut);

                    mListener.liveCartCallBackListener("paypal_express", Total, isCouponApplied ? serverCouponCode : "");
                }
            }
        });

        // Shown only in India and sends the fixed method "paytm_cc" with Total.
        editor_order_btn_paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckOutTimer) {
                    isCheckOutTimer = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isCheckOutTimer = true;
                        }
                    }, delayCheckOut);
                    mListener.liveCartCallBackListener("paytm_cc", Total, isCouponApplied ? serverCouponCode : "");
                }
            }
        });
        // Empty input only shows a toast. Otherwise the keyboard is hidden, with any failure there
        // only logged, and ValidateCoupon starts with a literal groupId "0", Total as text and
        // productTypeList.
        editor_coupon_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editor_coupon_editText.getText().toString().matches("")) {

                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new ValidateCoupon(sharedPreferences.getString("userEmailID", ""), editor_coupon_editText.getText().toString(), "0"
                            , sharedPreferences.getString("countryCode", null), "" + Total+"",productTypeList).execute();

                } else {
                    Toast.makeText(getActivity(), "Coupon code can't be empty", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Clears the coupon locally without contacting the server. It restores discountTotal to
        // Total, shows the entry field and the COD charge row again, and redisplays Total.
        footer_coupon_remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                discountTotal = Total;
                isCouponApplied = false;
                serverCouponCode = "";
                coupon_ly_out.setVisibility(View.GONE);
                coupon_label_ly_out.setVisibility(View.GONE);
                editor_checkout_coupon_layout.setVisibility(View.VISIBLE);
                cod_chrg_ly_out.setVisibility(View.VISIBLE);
                String currency = "₹ ";
                if (!sharedPreferences.getString("COUNTRY_CODE", "IN").equals("IN")) {
                    currency = "$ ";
                }

                check_total_txt.setText(currency + "" + Total);

            }
        });

    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground posts a multipart
     * form, and onPostExecute updates the screen. The result string is "OK" on success and "Error"
     * otherwise, with errorMsg holding the server message or the default.
     */
    class ValidateCoupon extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;
        /**
         * Defaults returned and shown whenever the request fails or the server's reply is never
         * read.
         */
        String errorMsg = "Try again later";
        String output = "Error";
        String emailId, couponCode, groupId, country, totalAmount,productType;
        /**
         * Filled from the server's JSON only when its status is "success".
         */
        String finalAmount, discountAmount, couponName;



        public ValidateCoupon(String emailId, String couponCode, String groupId, String country, String totalAmount,String productType) {
            this.emailId = emailId;
            this.couponCode = couponCode;
            this.groupId = groupId;
            this.country = country;
            this.totalAmount = totalAmount;
            this.productType = productType;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Applying Coupon..");
            pDialog.show();
            // The dialog cannot be closed by touching outside it. onPostExecute dismisses it on
            // both outcomes.
            pDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(new EditorConstant().API_LIVE_COUPON_URL);
                // The progress callback does nothing, so the entity only serves as the multipart
                // request body.
                EditorAndroidMultiPartEntity multiPartEntity = new EditorAndroidMultiPartEntity(
                        new EditorAndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });


                try {

                    multiPartEntity.addPart("emailId", new StringBody(emailId, ContentType.TEXT_PLAIN));
                    multiPartEntity.addPart("couponCode", new StringBody(couponCode, ContentType.TEXT_PLAIN));
                    multiPartEntity.addPart("groupId", new StringBody(groupId, ContentType.TEXT_PLAIN));
                    multiPartEntity.addPart("country", new StringBody(country, ContentType.TEXT_PLAIN));
                    multiPartEntity.addPart("totalAmount", new StringBody(totalAmount, ContentType.TEXT_PLAIN));
                    // Drops the trailing comma, turning "a,b," into "a,b".
                    multiPartEntity.addPart("productType", new StringBody(productType.substring(0, productType.length() - 1), ContentType.TEXT_PLAIN));

                    httpPost.setEntity(multiPartEntity);

                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    int statusCode = httpResponse.getStatusLine().getStatusCode();

                    // Any status other than 200 leaves output "Error" and errorMsg at "Try again
                    // later".
                    if (statusCode == HttpStatus.SC_OK) {

                        String result = EntityUtils.toString(httpResponse.getEntity());

                        JSONObject jsobj = new JSONObject(result);
                        // The status is compared ignoring case. A missing key throws
                        // JSONException, which the catch below takes, so output stays "Error".
                        if (jsobj.getString("status").equalsIgnoreCase("success")) {

                            JSONObject json = new JSONObject(result);
                            finalAmount = json.getString("finalAmount");
                            discountAmount = json.getString("discountAmount");
                            couponName = json.getString("couponName");
                           // Writes the fragment's isCouponCOD from this background thread. The
                           // COD button reads it later on the UI thread.
                           isCouponCOD  = json.getBoolean("isCouponCOD");
                            output = "OK";
                        } else {
                            JSONObject json = new JSONObject(result);
                            errorMsg = json.getString("message");
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }


        @Override
        protected void onPostExecute(String s) {
            // For example, with Total 590 the server may return finalAmount "531" and
            // discountAmount "59". The screen then shows "₹  - 59 off" and total "₹ 531", and
            // discountTotal becomes 531.
            if (s.equalsIgnoreCase("OK")) {

                coupon_label_ly_out.setVisibility(View.VISIBLE);
                coupon_ly_out.setVisibility(View.VISIBLE);
                editor_checkout_coupon_layout.setVisibility(View.GONE);
                String currency = "₹ ";
                if (!sharedPreferences.getString("COUNTRY_CODE", "IN").equals("IN")) {
                    currency = "$ ";
                }
                footer_coupon__txt.setText(couponCode + " is applied.");
                footer_coupon_amount.setText(currency + " - " + discountAmount + " off");
                check_total_txt.setText(currency + "" +finalAmount);
                // The COD charge row is hidden while a coupon is applied.
                cod_chrg_ly_out.setVisibility(View.GONE);
                editor_coupon_editText.setText("");
                discountTotal =EditorConstant.getDouble(finalAmount);
                isCouponApplied = true;
                serverCouponCode = couponCode;
                Toast.makeText(getActivity(), "Coupon is applied.", Toast.LENGTH_LONG).show();

            } else {
                // On failure the coupon rows are hidden, the entry field and COD charge row come
                // back, and the toast shows the server message or the default.
                isCouponApplied = false;
                serverCouponCode = "";
                coupon_ly_out.setVisibility(View.GONE);
                coupon_label_ly_out.setVisibility(View.GONE);
                editor_checkout_coupon_layout.setVisibility(View.VISIBLE);
                cod_chrg_ly_out.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
            }
            pDialog.dismiss();
            super.onPostExecute(s);
        }

    }

    /**
     * Opens a device-default dialog with a cash-on-delivery button and a card button, each
     * labelled with its price. The image is 40.5% of 78% of the screen height, and each button is
     * 82% of 60% of the screen width. For example, a height of 2000 gives 631 px and a width of
     * 1080 gives 531 px.
     */
    void setViewForPrepaidOff(String codPrice, String cardPrice) {


        try {
            int deviceheight = (int) (height * 0.78);
            int devicewidth = (int) (width * 0.60);

            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sdk_coupon_layout);
            dialog.show();
            String currency = "₹ ";
            if (!sharedPreferences.getString("COUNTRY_CODE", "IN").equals("IN")) {
                currency = "$ ";
            }

            ImageView imageView = (ImageView) dialog.findViewById(R.id.sdk_coupon_img_);
            int imageHeight = (int) (deviceheight * 0.405);
            imageView.getLayoutParams().height = imageHeight;

            Button button_cod = (Button) dialog.findViewById(R.id.sdk_cod_btn);
            Button button_card = (Button) dialog.findViewById(R.id.sdk_pre_paid_btn);
            int button_Width = (int) (devicewidth * 0.82);

            button_card.getLayoutParams().width = button_Width;
            button_card.setText(currency + "" + cardPrice + " Pay by Card");

            button_cod.getLayoutParams().width = button_Width;
            button_cod.setText(currency + "" + codPrice + " Cash On Delivery");

            button_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The amount is recomputed from the fields as Total - prePaidoff, not
                        // parsed from cardPrice. The method sent is always "ccavenuepay".
                        mListener.liveCartCallBackListener("ccavenuepay", Total - prePaidoff, isCouponApplied ? serverCouponCode : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });


            button_cod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cash on delivery here always sends Total. Either button closes the
                        // dialog even when the callback throws.
                        mListener.liveCartCallBackListener("cashondelivery", Total, isCouponApplied ? serverCouponCode : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            // A failure while building the dialog is only logged, and the tap then has no visible
            // effect.
            e.printStackTrace();
        }
    }


    /**
     * Builds a two-button alert with the given labels and listeners, and shows it in one chain.
     */
    private void showMessageOKCancel(String message, String ok, DialogInterface.OnClickListener okListener, String cancel, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, cancelListener)
                .create()
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every click path calls mListener, so it must be set here. A host that does not implement
        // the interface fails at once.
        if (context instanceof OnCheckOutInteractionListener) {
            mListener = (OnCheckOutInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCheckOutInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity after it detaches.
        mListener = null;
    }


    /**
     * paymentMethod is one of "cashondelivery", "ccavenuepay", "paypal_express" or "paytm_cc".
     * totalPrice is the amount for that method, and couponCode is "" when no coupon is applied.
     */
    public interface OnCheckOutInteractionListener {
        void editAddressCallBackListener();

        void liveCartCallBackListener(String paymentMethod, double totalPrice, String couponCode);
    }

}
