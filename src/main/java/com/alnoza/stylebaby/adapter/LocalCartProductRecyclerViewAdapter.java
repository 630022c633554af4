/*
 * Binds cart products to rows of a single layout, in one of two modes fixed by isCart at
 * construction. In cart mode a row shows the price for the current country and a remove button
 * that reports back through CartProductListenerInterFace with "REMOVE" and the cart id. In upload
 * mode the remove button is hidden and the row shows sync state and progress. The product list is
 * held by reference, so its owner changes it and then notifies the adapter.
 */
package com.alnoza.stylebaby.adapter;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.stylebaby.R;
import com.alnoza.stylebaby.dbutils.Product;
import com.alnoza.stylebaby.utils.EditorConstant;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Rows of cart products: picture, name and price with a remove button (the cart), or picture,
 * name and upload progress (the upload list, isCart false).
 */
public class LocalCartProductRecyclerViewAdapter extends RecyclerView.Adapter<LocalCartProductRecyclerViewAdapter.ViewHolder> {

    /** callID is "REMOVE" for the remove button; the last argument is the cart id. */
    public interface CartProductListenerInterFace {
        void onCartProductClickListener(Product item, String callID, String verionName);
    }

    private final Activity activity;
    private final String cartID;
    private final List<Product> products;
    private final CartProductListenerInterFace listener;
    private final int thumbSize;
    private final boolean isCart;

    public LocalCartProductRecyclerViewAdapter(Activity activity, String cartID, List<Product> products,
                                               CartProductListenerInterFace listener, int screenWidth, boolean isCart) {
        this.activity = activity;
        this.cartID = cartID;
        this.products = products;
        this.listener = listener;
        // Square thumbnails a quarter of the screen width: 1080 px gives 270.
        this.thumbSize = screenWidth / 4;
        this.isCart = isCart;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_cart_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Product product = products.get(position);
        holder.name.setText(product.getProduct_name());
        holder.image.getLayoutParams().width = thumbSize;
        holder.image.getLayoutParams().height = thumbSize;
        String mask = product.getProduct_image_path().optString("MASK_IMG", "");
        // Only rows with a stored print path load an image; Picasso decodes the file at thumbnail
        // size and fits it inside the square.
        if (!mask.isEmpty()) {
            Picasso.with(activity).load(new File(mask)).resize(thumbSize, thumbSize).centerInside().into(holder.image);
        }
        // isCart is final, so every row of one adapter takes the same branch, and the views hidden
        // in one branch are never needed again.
        if (isCart) {
            // A missing COUNTRY_CODE counts as "IN", as in the cart fragment.
            boolean india = PreferenceManager.getDefaultSharedPreferences(activity).getString("COUNTRY_CODE", "IN").equals("IN");
            holder.detail.setText((india ? "₹ " : "$ ") + EditorConstant.getPrice(product.getProOrgPrice(), india));
            holder.progress.setVisibility(View.GONE);
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured product is the one bound here, so a click reports the row's own
                    // product.
                    listener.onCartProductClickListener(product, "REMOVE", cartID);
                }
            });
        } else {
            // Only "1" counts as uploaded; any other status shows the stored percent. Example:
            // progressValue 40 reads "Uploading 40%" with the bar at 40.
            boolean synced = "1".equals(product.getSync_status());
            holder.detail.setText(synced ? "Uploaded" : "Uploading " + product.getProgressValue() + "%");
            holder.progress.setProgress(synced ? 100 : product.getProgressValue());
            holder.remove.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up the row's views once, when the row is created, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, detail;
        final ProgressBar progress;
        final Button remove;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.editor_cart_item_img);
            name = view.findViewById(R.id.editor_cart_item_name);
            detail = view.findViewById(R.id.editor_cart_item_detail);
            progress = view.findViewById(R.id.editor_cart_item_progress);
            remove = view.findViewById(R.id.editor_cart_item_remove);
        }
    }
}
