/*
 * Holds one cart product as read from or written to ProductDbHandler, with image paths as a
 * JSONObject and prices kept as text. Identity, names, prices and paths are fixed at construction.
 * Sync status, server ids and upload progress have setters because they change as the product is
 * uploaded.
 */
package com.alnoza.stylebaby.dbutils;

import org.json.JSONObject;

/**
 * A product in the local cart: one row of ProductDbHandler's table. Prices are text, JSON
 * {"R": rupees, "D": dollars}; the image paths are JSON with MASK_IMG and ORG_MASK.
 */
public class Product {
    /**
     * The database row id; new products are built with 0 and get their real id when inserted.
     */
    private final int productID;
    private final String product_type, product_name, proOrgPrice, productShippingPrice, productPrepaid_offPrices;
    /**
     * The getter returns this object itself, so changes made through it alter this product.
     */
    private final JSONObject product_image_path;
    private String sync_status, serverProductId, serverproductPreviewId;
    /**
     * It is neither a constructor argument nor a table column, so it starts at 0 on every product
     * read from the database.
     */
    private int progressValue;

    /**
     * The argument order matches the table's column order, which getCartProducts relies on when it
     * reads the cursor by index.
     */
    public Product(int productID, String product_type, String product_name, JSONObject product_image_path,
                   String proOrgPrice, String productShippingPrice, String productPrepaid_offPrices,
                   String sync_status, String serverProductId, String serverproductPreviewId) {
        this.productID = productID;
        this.product_type = product_type;
        this.product_name = product_name;
        this.product_image_path = product_image_path;
        this.proOrgPrice = proOrgPrice;
        this.productShippingPrice = productShippingPrice;
        this.productPrepaid_offPrices = productPrepaid_offPrices;
        this.sync_status = sync_status;
        this.serverProductId = serverProductId;
        this.serverproductPreviewId = serverproductPreviewId;
    }

    public int getProductID() {
        return productID;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getProduct_name() {
        return product_name;
    }

    public JSONObject getProduct_image_path() {
        return product_image_path;
    }

    public String getProOrgPrice() {
        return proOrgPrice;
    }

    public String getProductShippingPrice() {
        return productShippingPrice;
    }

    public String getProductPrepaid_offPrices() {
        return productPrepaid_offPrices;
    }

    /** "0" until the server has the product, then "1". */
    public String getSync_status() {
        return sync_status;
    }

    public void setSync_status(String sync_status) {
        this.sync_status = sync_status;
    }

    public String getServerProductId() {
        return serverProductId;
    }

    public void setServerProductId(String serverProductId) {
        this.serverProductId = serverProductId;
    }

    public void setServerproductPreviewId(String serverproductPreviewId) {
        this.serverproductPreviewId = serverproductPreviewId;
    }

    /** Upload progress in percent, shown by the upload list. */
    public int getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
    }
}
