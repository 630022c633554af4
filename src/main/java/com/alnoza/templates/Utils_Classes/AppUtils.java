/*
 * Gathers app-wide constants: folder paths under the external storage root, and AdMob ad unit and
 * app id strings for other code to read.
 */
package com.alnoza.templates.Utils_Classes;

import android.os.Environment;

import java.io.File;

public class AppUtils {
    public static final String ADMOB_AD_UNIT_ID_SHAREPAGE_MEDIATION = "YOUR_ADMOB_AD_UNIT_ID_SHAREPAGE";

    /**
     * Paths are fixed when the class loads and end with a separator, so a file name can be
     * appended directly; e.g. a root of /storage/emulated/0 gives /storage/emulated/0/Blurred/.
     */
    public static String FOLDER_NAME = Environment.getExternalStorageDirectory() + File.separator + "Blurred" + File.separator;
    public static String CAMERA_FOLDER = Environment.getExternalStorageDirectory() + File.separator + "Blurred camera" + File.separator;
    public static String FOLDER_NAME_TEMP = Environment.getExternalStorageDirectory() + File.separator + "Blurred temp" + File.separator;
    /**
     * Nested inside the FOLDER_NAME directory and built with literal slashes instead of
     * File.separator.
     */
    public static String PICTURES_FOLDER = Environment.getExternalStorageDirectory() + "/Blurred/Blurred Pictures/";
    /**
     * Unlike the final constant above, these ids are mutable statics that any code may reassign at
     * runtime.
     */
    public static String FULL_SCREEN_AD_ID_TEMPLATE = "YOUR_ADMOB_FULL_SCREEN_AD_UNIT_ID";
    public static String FULL_SCREEN_AD_ID = "YOUR_ADMOB_FULL_SCREEN_AD_UNIT_ID";

    public static String INTERSTITIAL_AD_ID3 = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID_3";
    public static String INTERSTITIAL_AD_ID4 = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID_4";

    public static String INTERSTITIAL_AD_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";


    public static String ADMOB_AD_UNIT_ID_DIALOG = "YOUR_ADMOB_AD_UNIT_ID_DIALOG";
    public static String ADMOB_APP_ID_3 = "YOUR_ADMOB_AD_UNIT_ID_SHAREPAGE";

}
