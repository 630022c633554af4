/*
 * Both methods only format their arguments into one line of text and log it, at info priority for
 * events and error priority for mails. Null strings appear as "null".
 */
package com.alnoza.stylebaby.utils;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events and error mails. Neither service is part of this build: each writes what it
 * would send to the log (tag "EditorMasterLogger").
 */
public class EditorMasterLogger {
    private static final String TAG = "EditorMasterLogger";
    /**
     * It is public and non-final, so any code can switch it at run time.
     */
    public static boolean IS_MASTER_FB_LOGGER_ENABLED = true;

    public enum LoggerType {InitiatedCheckout, CustomInitiatedCheckout}

    public static void masterLogger(Context context, String eventName, String contentType, String contentId,
                                    String currency, double valueToSum, String searchString, int numItems,
                                    String description, String level, boolean paymentInfoAvailable) {
        // context is used without a check here, so it must be non-null, unlike in sendEMail.
        Log.i(TAG, "event " + eventName + " from " + context.getPackageName() + ": content_type=" + contentType
                + ", content_id=" + contentId + ", currency=" + currency + ", value=" + valueToSum
                + ", search_string=" + searchString + ", num_items=" + numItems + ", description=" + description
                + ", level=" + level + ", payment_info_available=" + paymentInfoAvailable);
    }

    public static void sendEMail(Context context, String type, String message, String userInfo) {
        // A null context is logged as "?" instead of a package name.
        Log.e(TAG, "mail " + type + " from " + (context != null ? context.getPackageName() : "?") + ": "
                + message + "\n" + userInfo);
    }
}
