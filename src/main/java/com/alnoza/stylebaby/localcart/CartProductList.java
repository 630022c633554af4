package com.alnoza.stylebaby.localcart;

import com.alnoza.stylebaby.dbutils.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart on screen: its products as last read from the database, and their subtotal.
 */
public class CartProductList {
    public static final List<Product> ITEMS = new ArrayList<>();
    public static String TOTAL_CART_PRICE = "0";
}
