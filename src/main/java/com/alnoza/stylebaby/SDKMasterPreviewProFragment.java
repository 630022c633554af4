/*
 * Loads the product catalogue from a JSON array asset, decodes the edited picture once at a third
 * of the screen width, and lists every product with that picture cropped to its width:height
 * shape, its name and its price. Tapping a row runs addToCart, which copies the picture and a
 * larger crop into the app's files, writes a cart row through ProductDbHandler under the current
 * cart id, and hands the host an intent for LocalCartActivity. The host must implement
 * OnSDKPreviewFragmentInteractionListener and is also called through stopSDKAnimation once the
 * view exists.
 */
package com.alnoza.stylebaby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alnoza.stylebaby.dbutils.Product;
import com.alnoza.stylebaby.dbutils.ProductDbHandler;
import com.alnoza.stylebaby.utils.EditorConstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * Shows the edited picture on each product of the shop's list (assets/stylebaby_products.json).
 * Choosing one stores it in the local cart and asks the host to open the cart.
 */
public class SDKMasterPreviewProFragment extends Fragment {
    private static final String ARG_IMAGE_PATH = "IMAGE_PATH";
    private static final String PRODUCT_FILE = "stylebaby_products.json";
    private String imagePath;
    /**
     * Starts as an empty array, so a missing or malformed catalogue gives an empty list rather
     * than a null.
     */
    private JSONArray products = new JSONArray();
    private OnSDKPreviewFragmentInteractionListener mListener;

    public static SDKMasterPreviewProFragment newInstance(String imagePath) {
        SDKMasterPreviewProFragment fragment = new SDKMasterPreviewProFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    public SDKMasterPreviewProFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imagePath = getArguments().getString(ARG_IMAGE_PATH);
        }
        try (Scanner in = new Scanner(getActivity().getAssets().open(PRODUCT_FILE), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole file
            // as one token; an empty file makes next throw, which the catch absorbs, leaving the
            // empty array.
            products = new JSONArray(in.useDelimiter("\\A").next());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_preview_fragment, container, false);
        // Example: a 1080 px wide screen gives 360 px, used both as the decode target and as each
        // row's image height.
        final int thumb = getResources().getDisplayMetrics().widthPixels / 3;
        // Decoded once per view and shared by all rows; when the picture cannot be read this is
        // null and rows show no image.
        final Bitmap picture = decode(thumb);
        final boolean india = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("COUNTRY_CODE", "IN").equals("IN");
        ListView list = view.findViewById(R.id.sdk_preview_products);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return products.length();
            }

            @Override
            public Object getItem(int position) {
                return products.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Reuses the recycled row when the list passes one, and inflates only for new
                // rows.
                if (row == null) {
                    row = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdk_preview_product_item, parent, false);
                }
                JSONObject item = products.optJSONObject(position);
                ImageView image = row.findViewById(R.id.sdk_preview_product_img);
                image.getLayoutParams().height = thumb;
                // Each bind makes a new cropped bitmap from the shared decoded one.
                image.setImageBitmap(picture != null ? crop(picture, item) : null);
                ((TextView) row.findViewById(R.id.sdk_preview_product_name)).setText(item.optString("name") + "\n"
                        + (india ? "₹ " : "$ ") + EditorConstant.getPrice(item.optString("price"), india));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the same array the adapter reads, so the tapped row's product
                // is the one added.
                addToCart(products.optJSONObject(position));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mListener is already set here, because onAttach runs before the view is created.
        mListener.stopSDKAnimation();
    }

    /** The picture, scaled down by powers of two while it stays at least size px wide; null if unreadable. */
    private Bitmap decode(int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The first pass reads only the image size, into outWidth.
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(imagePath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more still leaves the width at least
            // size. Example: a 4000 px picture with size 360 goes 1, 2, 4, 8 (500 px) and stops,
            // since 4000 / 16 = 250 is below 360.
            while (options.outWidth / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The file is opened again because the first pass consumed its stream.
            try (InputStream in = new FileInputStream(imagePath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The middle of the picture in the product's print shape (width : height). */
    private static Bitmap crop(Bitmap picture, JSONObject item) {
        // A missing width or height defaults to 1, so a product with neither gets a square crop.
        int w = item.optInt("width", 1), h = item.optInt("height", 1);
        // Takes the largest w:h box that fits the picture, with the multiplication done before the
        // integer division. Example: a 500x400 picture with w=4, h=5 gives cw = min(500, 320) =
        // 320 and ch = min(400, 625) = 400, a 320x400 box at x=90, y=0.
        int cw = Math.min(picture.getWidth(), picture.getHeight() * w / h);
        int ch = Math.min(picture.getHeight(), picture.getWidth() * h / w);
        return Bitmap.createBitmap(picture, (picture.getWidth() - cw) / 2, (picture.getHeight() - ch) / 2, cw, ch);
    }

    /**
     * Keeps the picture (ORG_MASK) and its print (MASK_IMG) in the app's files, where the editor's
     * temp folder clean-up cannot reach them, and stores the product in the cart.
     */
    private void addToCart(JSONObject item) {
        try {
            File dir = new File(getActivity().getFilesDir(), "stylebaby");
            dir.mkdirs();
            // One timestamp names both files so that a picture and its print pair up, and it also
            // seeds a new cart id.
            long now = System.currentTimeMillis();
            File original = new File(dir, "org_" + now + ".jpg");
            // A byte-for-byte copy of the source picture, 8 KB at a time.
            try (InputStream in = new FileInputStream(imagePath); OutputStream out = new FileOutputStream(original)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            File mask = new File(dir, "mask_" + now + ".jpg");
            try (OutputStream out = new FileOutputStream(mask)) {
                // The print is decoded at least 1024 px wide where the source allows, cropped to
                // the product's shape and saved as a quality 90 JPEG; if decode returns null, crop
                // throws and the catch shows the failure toast.
                crop(decode(1024), item).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            JSONObject paths = new JSONObject().put("MASK_IMG", mask.getPath()).put("ORG_MASK", original.getPath());
            // An existing cart id is reused so that products gather in one cart; otherwise the
            // timestamp becomes the id and is saved.
            String cartID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("LOCAL_CART_ID", null);
            if (cartID == null) {
                cartID = String.valueOf(now);
                EditorConstant.saveMyValue("LOCAL_CART_ID", cartID, getActivity());
            }
            ProductDbHandler db = new ProductDbHandler(getActivity()).openToWrite();
            // Id 0 and sync "0" mark a new row, and the database assigns the real id; a missing
            // type, name, price, shipping or prepaid_off key makes getString throw before any row
            // is added.
            db.addProduct(cartID, new Product(0, item.getString("type"), item.getString("name"), paths,
                    item.getString("price"), item.getString("shipping"), item.getString("prepaid_off"), "0", null, null));
            db.close();
            // The host starts the cart activity with this cart's id.
            mListener.startSDKForProduct(new Intent(getActivity(), LocalCartActivity.class).putExtra("CART_ID", cartID));
        } catch (Exception e) {
            // Any failure while copying, cropping or storing ends in the same toast.
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.stylebaby_preview_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSDKPreviewFragmentInteractionListener) {
            mListener = (OnSDKPreviewFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSDKPreviewFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnSDKPreviewFragmentInteractionListener {
        void startSDKForProduct(Intent intent);

        void stopSDKAnimation();
    }
}
