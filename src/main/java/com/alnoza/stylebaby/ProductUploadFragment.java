/*
 * Shows the products of the shared local cart list in a list or grid and uploads each product not
 * yet synced to the server as a multipart POST on a background task, then reports overall success
 * or failure to the host activity. onCreateView binds the adapter to CartProductList.ITEMS, saves
 * the cart id and starts FetchLoaclCartProducts. onPause and onDestroyView cancel that task if it
 * is still running. The task walks ITEMS in order, feeds byte progress into the row being
 * uploaded, and marks each success in the database and in ITEMS. onPostExecute then calls
 * onUploadCallBack on the listener captured in onAttach.
 */
package com.alnoza.stylebaby;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.stylebaby.adapter.LocalCartProductRecyclerViewAdapter;
import com.alnoza.stylebaby.dbutils.Product;
import com.alnoza.stylebaby.dbutils.ProductDbHandler;
import com.alnoza.stylebaby.localcart.CartProductList;
import com.alnoza.stylebaby.utils.EditorAndroidMultiPartEntity;
import com.alnoza.stylebaby.utils.EditorConstant;
import com.alnoza.stylebaby.utils.EditorMasterLogger;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Implements the adapter's click interface so it can hand itself to the adapter; the click
 * callback itself does nothing.
 */
public class ProductUploadFragment extends Fragment implements LocalCartProductRecyclerViewAdapter.CartProductListenerInterFace {
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_CART_ID = "CART_ID";
    /**
     * Stays 1, which gives a single-column linear list, unless the arguments supply a larger
     * count.
     */
    private int mColumnCount = 1;
    /**
     * Set in onAttach from the host context and cleared in onDetach; the upload task reports its
     * outcome through it.
     */
    private OnProductUplaodInteractionListener mListener;
    View view;
    RecyclerView recyclerView;
    private LocalCartProductRecyclerViewAdapter.CartProductListenerInterFace mListenerAdapter;
    private LocalCartProductRecyclerViewAdapter cartViewAdapter;
    FetchLoaclCartProducts loaclCartProducts;
    /**
     * Display width in pixels, read in onCreateView and passed to the adapter.
     */
    int screenWidth;
    /**
     * Error kind for reports where the server answered 200 but with a non-success status.
     */
    final String ERROR_PRODUCT_CREATION_WITH_SERVER_RESPONSE = "ERROR_PRODUCT_CREATION_WITH_SERVER_RESPONSE";
    /**
     * Error kind for reports where an exception was thrown during an upload.
     */
    final String ERROR_PRODUCT_CREATION = "ERROR_PRODUCT_CREATION";
    /**
     * Keeps "-1" when no arguments were given; if arguments exist without the cart key,
     * Bundle.getString yields null instead.
     */
    private String cartID = "-1";

    /**
     * Packs the column count and cart id into the arguments bundle so onCreate can restore them
     * after the fragment is re-created.
     */
    public static ProductUploadFragment newInstance(int columnCount, String cartID) {
        ProductUploadFragment fragment = new ProductUploadFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_CART_ID, cartID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment, and the
     * values arrive through the arguments instead.
     */
    public ProductUploadFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            cartID = getArguments().getString(ARG_CART_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.editor_fragment_product_upload, container, false);
        Context context = view.getContext();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        mListenerAdapter = this;
        // Set the adapter
        recyclerView = view.findViewById(R.id.offline_pro_upload_list);

        // A count of 0 or 1 gives a vertical list; for example 2 gives a two-column grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // The adapter works on the static ITEMS list itself, so changes the task makes to that
        // list show up once the adapter is notified.
        cartViewAdapter = new LocalCartProductRecyclerViewAdapter(getActivity(), cartID, CartProductList.ITEMS, mListenerAdapter, screenWidth, false);
        recyclerView.setAdapter(cartViewAdapter);
        // Saves the cart id under "LOCAL_CART_ID"; String.valueOf turns a null id into the text
        // "null".
        EditorConstant.saveMyValue("LOCAL_CART_ID", String.valueOf(cartID), getActivity());
        // Each new view starts a fresh task, because the earlier one was cancelled when the
        // previous view was paused or destroyed.
        loaclCartProducts = new FetchLoaclCartProducts();
        loaclCartProducts.execute();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the worker, but the loop only checks isCancelled before each
        // item, so an upload already under way may still finish.
        if (loaclCartProducts != null && !loaclCartProducts.getStatus().equals(AsyncTask.Status.FINISHED)) {
            loaclCartProducts.cancel(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback, because onPostExecute relies
        // on mListener.
        if (context instanceof OnProductUplaodInteractionListener) {
            mListener = (OnProductUplaodInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProductUplaodInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the running task before the view goes away so it stops notifying an adapter
        // whose view no longer exists.
        try {
            if (loaclCartProducts != null && !loaclCartProducts.getStatus().equals(AsyncTask.Status.FINISHED)) {
                loaclCartProducts.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Clicks on cart rows are ignored on this screen.
     */
    @Override
    public void onCartProductClickListener(Product item, String callID, String verionName) {

    }

    /**
     * Shared text for the upload percentage, rewritten on each progress update for every instance;
     * it starts at "10".
     */
    public static String TEXTVALUE = "10";


    private class FetchLoaclCartProducts extends AsyncTask<Integer, Integer, String> {

        /**
         * Set to "OK" after each successful upload, but the value passed to onPostExecute comes
         * from the final sync check instead.
         */
        String result = "error";
        /**
         * Total body length in bytes, read before each request is sent; the progress callback
         * divides transferred bytes by it.
         */
        float totalSize;
        ProductDbHandler productDbHandler;
        /**
         * Index in ITEMS of the product being uploaded, written on the worker thread and read by
         * onProgressUpdate to pick the row.
         */
        int itemUpdating = 0;
        /**
         * Message passed to the callback; only three specific server replies replace it.
         */
        String errorMsg = "Sorry,Please try again after some time";

        @Override
        protected void onPreExecute() {
            // The database handler is built on the UI thread before the background work starts.
            productDbHandler = new ProductDbHandler(getActivity());
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // For example, a progress value of 42 becomes "42%", and row itemUpdating is refreshed
            // and given progress 42.
            TEXTVALUE = values[0] + "%";
            cartViewAdapter.notifyItemChanged(itemUpdating);
            CartProductList.ITEMS.get(itemUpdating).setProgressValue(values[0]);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            SharedPreferences sharedPreferencesdefault = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Profile text that goes with every error report; it stays "Not Available" if reading
            // the preferences fails.
            String userInfo = "Not Available";
            try {
                userInfo = sharedPreferencesdefault.getString("userEmailID", "INVALID")
                        + "\n" + sharedPreferencesdefault.getString("userName", "INVALID") +
                        " , " + sharedPreferencesdefault.getString("lastName", "INVALID") +
                        "\n" + sharedPreferencesdefault.getString("street", "INVALID") +
                        "\n" + sharedPreferencesdefault.getString("city", "INVALID") +
                        ", " + sharedPreferencesdefault.getString("state", "INVALID") +
                        "\n" + sharedPreferencesdefault.getString("countryCode", "INVALID") +
                        "- " + sharedPreferencesdefault.getString("pincode", "INVALID") +
                        "\nMobile No: " + sharedPreferencesdefault.getString("telephone", "INVALID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The database stays open for the whole loop and is closed after the final check
                // or in onCancelled.
                productDbHandler.openToWrite();
                // i counts every item, including skipped ones, so counter always equals the
                // product's index in ITEMS.
                int i = 0;
                for (Product product : CartProductList.ITEMS) {
                    final int counter = i;
                    i = i + 1;
                    // Cancellation is checked once per item, before its upload starts.
                    if(isCancelled()) {
                       break;
                    }
                    // Only products whose sync status is "0" are sent; products already synced are
                    // skipped.
                    if(!product.getSync_status().equals("0")){
                       continue;
                    }
                    itemUpdating = counter;
                    try {

                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(new EditorConstant().API_BASE_URL);
                        EditorAndroidMultiPartEntity entity = new EditorAndroidMultiPartEntity(
                                new EditorAndroidMultiPartEntity.ProgressListener() {
                                    @Override
                                    public void transferred(long num) {
                                        // totalSize is a float, so the division keeps its
                                        // fraction; for example, 512000 of 1024000 bytes gives 0.5
                                        // * 100 = 50.
                                        publishProgress((int) ((num / totalSize) * 100));
                                    }
                                });
                        // Optional suffix for deviceName; for example, name "Tee" with SIZE "M"
                        // gives "Tee- Size: M".
                        String sizeData = "";
                        if (product.getProduct_image_path().has("SIZE")) {
                            try {
                                sizeData = "- Size: " + product.getProduct_image_path().getString("SIZE");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String deviceId = EditorConstant.getIMEI(getActivity());
                        entity.addPart("consumerKey", new StringBody("YOUR_CONSUMER_KEY", ContentType.TEXT_PLAIN));
                        entity.addPart("consumerSecret", new StringBody("YOUR_CONSUMER_SECRET", ContentType.TEXT_PLAIN));
                        entity.addPart("packageId", new StringBody(getActivity().getApplicationContext().getApplicationInfo().packageName, ContentType.TEXT_PLAIN));
                        entity.addPart("attribute_id", new StringBody(product.getProduct_type(), ContentType.TEXT_PLAIN));
                        entity.addPart("deviceId", new StringBody(deviceId, ContentType.TEXT_PLAIN));
                        entity.addPart("deviceName", new StringBody(product.getProduct_name() + sizeData, ContentType.TEXT_PLAIN));
                        entity.addPart("emailId", new StringBody(sharedPreferencesdefault.getString("userEmailID", "INVALID"), ContentType.TEXT_PLAIN));
                        entity.addPart("fName", new StringBody(sharedPreferencesdefault.getString("userName", "INVALID"), ContentType.TEXT_PLAIN));
                        entity.addPart("lName", new StringBody(sharedPreferencesdefault.getString("lastName", "INVALID"), ContentType.TEXT_PLAIN));
                        entity.addPart("street0", new StringBody(sharedPreferencesdefault.getString("street", "INVALID"), ContentType.TEXT_PLAIN));
                        entity.addPart("street1", new StringBody(sharedPreferencesdefault.getString("street", "INVALID"), ContentType.TEXT_PLAIN));
                        entity.addPart("city", new StringBody(sharedPreferencesdefault.getString("city", "INVALID"), ContentType.TEXT_PLAIN));
                        entity.addPart("region", new StringBody(sharedPreferencesdefault.getString("state", "INVALID"), ContentType.TEXT_PLAIN));
                        entity.addPart("country", new StringBody(sharedPreferencesdefault.getString("countryCode", "INVALID"), ContentType.TEXT_PLAIN));
                        entity.addPart("postcode", new StringBody(sharedPreferencesdefault.getString("pincode", "INVALID"), ContentType.TEXT_PLAIN));
                        entity.addPart("mobileNo", new StringBody(sharedPreferencesdefault.getString("telephone", "INVALID"), ContentType.TEXT_PLAIN));
                        // getString throws if MASK_IMG or ORG_MASK is missing, and the per-item
                        // catch reports it and moves on to the next product.
                        File maskFilePath = new File(product.getProduct_image_path().getString("MASK_IMG"));
                        entity.addPart("imgName", new FileBody(maskFilePath));
                        File orgMaskFile = new File(product.getProduct_image_path().getString("ORG_MASK"));
                        entity.addPart("imgOriginalName", new FileBody(orgMaskFile));
                        entity.addPart("imageEffect", new StringBody("EFFECT", ContentType.TEXT_PLAIN));
                        entity.addPart("productType", new StringBody(product.getProduct_type(), ContentType.TEXT_PLAIN));
                        String editorInfo = "";
                        if (product.getProduct_image_path().has("IMAGE_EDITOR_INFO")) {
                            editorInfo = product.getProduct_image_path().getString("IMAGE_EDITOR_INFO");
                        }
                        entity.addPart("comment", new StringBody(editorInfo, ContentType.TEXT_PLAIN));
                        // Must be read before execute, because transferred callbacks fire while
                        // the body is being sent and divide by this value.
                        totalSize = entity.getContentLength();
                        httpPost.setEntity(entity);
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                        // A status other than 200 does nothing else, so the product stays "0" and
                        // the loop goes on to the next one.
                        if (statusCode == HttpStatus.SC_OK) {
                            String response = EntityUtils.toString(httpResponse.getEntity());
                            JSONObject jsonObject = new JSONObject(response);
                            // On success the database row is updated first, then the in-memory
                            // product gets status "1" and the server id and URL.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject productJSOnObj = new JSONObject(response).getJSONObject("product");
                                System.out.println("productUrl:" + productJSOnObj.toString());
                                productDbHandler.updateProductSyncStatus(product.getProductID(), productJSOnObj.getString("productId"), productJSOnObj.getString("productUrl"));
                                result = "OK";
                                product.setSync_status("1");
                                product.setServerProductId(productJSOnObj.getString("productId"));
                                product.setServerproductPreviewId(productJSOnObj.getString("productUrl"));
                                // Writes the product back at its own index so ITEMS holds the
                                // updated object for the final check and the adapter.
                                CartProductList.ITEMS.set(counter, product);
                                try {
                                    // The adapter may only be touched on the main thread, so the
                                    // refresh is posted there and skipped if the task was
                                    // cancelled by then; an exception, for example when
                                    // getActivity() returns null, is swallowed.
                                    Looper looper = getActivity().getMainLooper();
                                    Handler mainHandler = new Handler(looper);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isCancelled()) {
                                                cartViewAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            } else {
                                // Every server-side failure is reported, but only these three
                                // messages end the loop and become errorMsg; any other message
                                // lets the next product be tried.
                                String errorMsgTemp = new JSONObject(response).getString("message");
                                EditorMasterLogger.sendEMail(getActivity(), ERROR_PRODUCT_CREATION_WITH_SERVER_RESPONSE, "Server has responded error:" + errorMsgTemp, userInfo);
                                if (errorMsgTemp != null && errorMsgTemp.equals("Invalid email address")) {
                                    errorMsg = errorMsgTemp;
                                    break;
                                } else if (errorMsgTemp != null && errorMsgTemp.equals("Invalid Zip Code")) {
                                    errorMsg = errorMsgTemp;
                                    break;
                                } else if (errorMsgTemp != null && errorMsgTemp.equals("Delivery is not available for current Address")) {
                                    errorMsg = errorMsgTemp;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one product is reported and the loop goes on with the next
                        // one.
                        EditorMasterLogger.sendEMail(getActivity(), ERROR_PRODUCT_CREATION, "Error: " + e.getMessage(), userInfo);
                        e.printStackTrace();
                    }
                }
                if(!isCancelled()) {
                    boolean allSynced = true;
                    // For example, with three products of which one is still "0", allSynced
                    // becomes false and null is returned.
                    for (Product temp : CartProductList.ITEMS) {
                        if (temp.getSync_status().equals("0")) {
                            allSynced = false;
                        }
                    }
                    productDbHandler.close();
                    // A single failed or skipped upload leaves an item at "0", which makes the
                    // result null and reports failure.
                    return allSynced ? "OK" : null;
                }
            } catch (Exception e) {
                // Reached when, for example, opening the database fails; the task then returns
                // null.
                EditorMasterLogger.sendEMail(getActivity(), ERROR_PRODUCT_CREATION, "Error: " + e.getMessage(), userInfo);
                e.printStackTrace();
            }
            // Reached after cancellation or an outer exception, so the caller sees failure.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(productDbHandler!=null && productDbHandler.isOpen()){
                productDbHandler.close();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isCancelled()) {
                // Only the string "OK" counts as success; null, from a failure or a cancel,
                // reports false together with errorMsg.
                if (s != null && s.equals("OK")) {
                    mListener.onUploadCallBack(true, errorMsg);
                } else {
                    if (!isCancelled()) {
                        mListener.onUploadCallBack(false, errorMsg);
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host activity; errorMeg receives the task's errorMsg, either the default
     * text or one of the three server messages.
     */
    interface OnProductUplaodInteractionListener {
        void onUploadCallBack(boolean status, String errorMeg);
    }
}
