package com.alnoza.stylebaby.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;

/**
 * The shop's settings and small helpers. The server is the Java system property
 * "stylebaby.server" (default this machine, http://127.0.0.1:8765), read when an instance is made.
 */
public class EditorConstant {
    private final String server = System.getProperty("stylebaby.server", "http://127.0.0.1:8765");
    public final String API_BASE_URL = server + "/product";
    public final String API_LIVE_COUPON_URL = server + "/coupon";
    public final String API_LIVE_CART_URL = server + "/order";

    /** The file in assets listing one country a line as CODE,Name. */
    public static final String COUNTRY_FILE = "stylebaby_countries.txt";

    /** Content id and content type of a product for the analytics events. */
    public String[] getMasterContentTypeID(String productType) {
        return new String[]{productType, "product"};
    }

    /** Stores a string in the default preferences. */
    public static void saveMyValue(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** The device's id (ANDROID_ID; the IMEI is not readable without a phone permission). */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "unknown";
    }

    /** The number in the text, or 0 when it is not a number. */
    public static double getDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A price as text: its "R" (rupees) or "D" (dollars) part, or the text itself if not JSON. */
    public static String getPrice(String price, boolean india) {
        try {
            return new JSONObject(price).getString(india ? "R" : "D");
        } catch (Exception e) {
            return price;
        }
    }

    /** Adds prices given as text without binary rounding, e.g. 9.99 + 9.99 gives "19.98". */
    public static String addPrices(String a, String b) {
        return new BigDecimal(String.valueOf(getDouble(a))).add(new BigDecimal(String.valueOf(getDouble(b))))
                .stripTrailingZeros().toPlainString();
    }

    /** The country's name from the country list, or the code itself when it is not listed. */
    public static String getCountryName(AssetManager assets, String code) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(COUNTRY_FILE), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.split(",", 2);
                if (parts.length == 2 && parts[0].equals(code)) {
                    return parts[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /** The name of the top back-stack entry, or null when the stack is empty. */
    public static String getCurrentFragment(FragmentManager fragmentManager) {
        int count = fragmentManager.getBackStackEntryCount();
        return count > 0 ? fragmentManager.getBackStackEntryAt(count - 1).getName() : null;
    }
}
