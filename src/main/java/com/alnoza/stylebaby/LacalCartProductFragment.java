/*
 * Lists one cart's products, chosen by the cart id argument, totals their prices and reports the
 * count to the host. loadCart is the single refresh path: it refills the shared
 * CartProductList.ITEMS list in place from ProductDbHandler, rebuilds the subtotal and checkout
 * state, and passes the item count on. It runs when the view is created, when the host calls
 * onBackPress, and after each removal. Checkout does no work here; it only asks the host to open
 * the address step.
 */
package com.alnoza.stylebaby;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.stylebaby.adapter.LocalCartProductRecyclerViewAdapter;
import com.alnoza.stylebaby.dbutils.Product;
import com.alnoza.stylebaby.dbutils.ProductDbHandler;
import com.alnoza.stylebaby.localcart.CartProductList;
import com.alnoza.stylebaby.utils.EditorConstant;

/**
 * The cart: its products from the database with their subtotal, a remove button on each and a
 * checkout button.
 */
public class LacalCartProductFragment extends Fragment implements LocalCartProductRecyclerViewAdapter.CartProductListenerInterFace {
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_CART_ID = "CART_ID";
    private int mColumnCount = 1;
    /**
     * Used when no arguments were given; with arguments but no CART_ID entry, getString leaves it
     * null.
     */
    private String cartID = "-1";
    private LacalCartUpdateInterface mListener;
    private LocalCartProductRecyclerViewAdapter cartViewAdapter;
    private TextView subtotalText;
    private Button checkoutBtn;

    public static LacalCartProductFragment newInstance(int columnCount, String cartID) {
        LacalCartProductFragment fragment = new LacalCartProductFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_CART_ID, cartID);
        fragment.setArguments(args);
        return fragment;
    }

    public LacalCartProductFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment_local_cart, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.editor_local_cart_list);
        // A column count of one or less gives a plain list; a larger count gives a grid with that
        // many columns.
        recyclerView.setLayoutManager(mColumnCount <= 1 ? new LinearLayoutManager(getActivity())
                : new GridLayoutManager(getActivity(), mColumnCount));
        // The adapter is given the ITEMS list itself and keeps that reference, which is why
        // loadCart clears and refills the list rather than replacing it.
        cartViewAdapter = new LocalCartProductRecyclerViewAdapter(getActivity(), cartID, CartProductList.ITEMS, this,
                getResources().getDisplayMetrics().widthPixels, true);
        recyclerView.setAdapter(cartViewAdapter);
        subtotalText = view.findViewById(R.id.editor_local_cart_subtotal);
        checkoutBtn = view.findViewById(R.id.editor_local_cart_checkout);
        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.startAdressFragmentCalBack();
            }
        });
        // Checkout and upload read the cart id back from LOCAL_CART_ID.
        EditorConstant.saveMyValue("LOCAL_CART_ID", cartID, getActivity());
        // Called last because it writes to subtotalText, checkoutBtn and cartViewAdapter, which
        // are only assigned above.
        loadCart();
        return view;
    }

    /** Rereads the cart from the database: list, subtotal, and the count for the toolbar. */
    private void loadCart() {
        // The handler is opened, read and closed on each refresh; no connection is kept between
        // calls.
        ProductDbHandler db = new ProductDbHandler(getActivity()).openToWrite();
        CartProductList.ITEMS.clear();
        CartProductList.ITEMS.addAll(db.getCartProducts(cartID));
        db.close();
        // A missing COUNTRY_CODE counts as "IN", so the rupee branch is the default.
        boolean india = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("COUNTRY_CODE", "IN").equals("IN");
        // The running total starts at "0", and each product's price text, passed through getPrice
        // with the country flag, is folded in with addPrices; an empty cart keeps "0".
        String total = "0";
        for (Product product : CartProductList.ITEMS) {
            total = EditorConstant.addPrices(total, EditorConstant.getPrice(product.getProOrgPrice(), india));
        }
        CartProductList.TOTAL_CART_PRICE = total;
        cartViewAdapter.notifyDataSetChanged();
        // An empty cart shows the empty text instead of a subtotal and cannot be checked out.
        subtotalText.setText(CartProductList.ITEMS.isEmpty() ? getString(R.string.stylebaby_cart_empty)
                : getString(R.string.stylebaby_subtotal, (india ? "₹ " : "$ ") + total));
        checkoutBtn.setEnabled(!CartProductList.ITEMS.isEmpty());
        // The count is saved as text and also passed to the host.
        EditorConstant.saveMyValue("LOCAL_CART_PRODUCT_COUNT", String.valueOf(CartProductList.ITEMS.size()), getActivity());
        mListener.lacalCartUpdateCount(CartProductList.ITEMS.size());
    }

    /** Called by the activity when the cart is on top again. */
    public void onBackPress() {
        loadCart();
    }

    @Override
    public void onCartProductClickListener(Product item, String callID, String verionName) {
        // Only the remove button's call is handled: the product is deleted by its row id and the
        // whole cart is reloaded, so the subtotal follows.
        if ("REMOVE".equals(callID)) {
            ProductDbHandler db = new ProductDbHandler(getActivity()).openToWrite();
            db.deleteProduct(item.getProductID());
            db.close();
            loadCart();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement LacalCartUpdateInterface, or attaching fails.
        if (context instanceof LacalCartUpdateInterface) {
            mListener = (LacalCartUpdateInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement LacalCartUpdateInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface LacalCartUpdateInterface {
        void lacalCartUpdateCount(int count);

        void startAdressFragmentCalBack();
    }
}
