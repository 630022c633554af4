/*
 * Wraps an SQLite database with one table of cart products, each row tagged with the cart id it
 * belongs to. A caller creates a handler, calls openToWrite, runs its inserts, queries, deletes or
 * updates, then calls close; every data method uses the connection openToWrite stored. Rows start
 * unsynced and are switched to synced, with server details, by updateProductSyncStatus.
 */
package com.alnoza.stylebaby.dbutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local cart's products in SQLite, one row per product, grouped by cart id.
 */
public class ProductDbHandler {
    private static final String DB_NAME = "stylebaby_cart.db";
    private static final String TABLE = "cart_products";
    /**
     * Read by position in getCartProducts, so this order must match the indexes there and the
     * Product constructor's argument order; cart_id is filtered on but not read back.
     */
    private static final String[] COLUMNS = {"_id", "product_type", "product_name", "image_path", "price",
            "shipping_price", "prepaid_off", "sync_status", "server_product_id", "server_product_url"};

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public ProductDbHandler(Context context) {
        // Uses the application context, so the helper keeps no activity alive; the schema is
        // version 1 with an empty onUpgrade.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cart_id TEXT NOT NULL, "
                        + "product_type TEXT, product_name TEXT, image_path TEXT, price TEXT, shipping_price TEXT, "
                        + "prepaid_off TEXT, sync_status TEXT NOT NULL DEFAULT '0', server_product_id TEXT, "
                        + "server_product_url TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public ProductDbHandler openToWrite() {
        // The table is created through onCreate the first time the database is opened.
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes the database opened from it.
        helper.close();
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    /** Stores a new, not yet uploaded product in the cart and returns its row id. */
    public long addProduct(String cartID, Product product) {
        ContentValues values = new ContentValues();
        values.put("cart_id", cartID);
        values.put("product_type", product.getProduct_type());
        values.put("product_name", product.getProduct_name());
        values.put("image_path", product.getProduct_image_path().toString());
        values.put("price", product.getProOrgPrice());
        values.put("shipping_price", product.getProductShippingPrice());
        values.put("prepaid_off", product.getProductPrepaid_offPrices());
        // Always "0" whatever the product holds, so a new row never starts out as uploaded.
        values.put("sync_status", "0");
        // insert returns the new row id, or -1 on failure.
        return db.insert(TABLE, null, values);
    }

    /** The cart's products, oldest first. */
    public List<Product> getCartProducts(String cartID) {
        List<Product> products = new ArrayList<>();
        // Ordered by _id, the autoincrement key, which gives insertion order; the cursor is closed
        // by the try.
        try (Cursor c = db.query(TABLE, COLUMNS, "cart_id = ?", new String[]{cartID}, null, null, "_id")) {
            while (c.moveToNext()) {
                JSONObject paths;
                try {
                    // A null or unparseable path text becomes an empty object, so callers'
                    // optString lookups fall back to their defaults.
                    paths = new JSONObject(c.getString(3));
                } catch (Exception e) {
                    paths = new JSONObject();
                }
                products.add(new Product(c.getInt(0), c.getString(1), c.getString(2), paths, c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9)));
            }
        }
        return products;
    }

    public void deleteProduct(int id) {
        // An id that no longer exists matches no rows and changes nothing.
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Marks the product as uploaded, with the server's id and URL for it. */
    public void updateProductSyncStatus(int id, String serverProductId, String productUrl) {
        ContentValues values = new ContentValues();
        // Status, server id and URL are written together in one update.
        values.put("sync_status", "1");
        values.put("server_product_id", serverProductId);
        values.put("server_product_url", productUrl);
        db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
