/*
 * Holds one cross-promotion group as read from or written to JSON by Gson: a name, two app lists
 * and an integer version, with plain getters and setters that neither check nor copy values.
 */
package com.bramerel.sharekit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrossPromotionList {


    @SerializedName("item_name")
    @Expose
    private String itemName;
    @Expose
    private List<AppsList> itemArray = null;
    @SerializedName("item_array")
    @Expose
    private List<AppsList> appsList = null;

    /**
     * The JSON key is spelled differently from the field, and a missing key leaves the int at 0.
     */
    @SerializedName("version_photo_outdg")
    @Expose
    private int version_photo_outg;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public List<AppsList> getItemArray() {
        return itemArray;
    }

    public void setItemArray(List<AppsList> itemArray) {
        this.itemArray = itemArray;
    }


    public List<AppsList> getAppsList() {
        return appsList;
    }

    public void setAppsList(List<AppsList> appsList) {
        this.appsList = appsList;
    }


    public int getVersion_photo_outg() {
        return version_photo_outg;
    }

    public void setVersion_photo_outg(int version_photo_outg) {
        this.version_photo_outg = version_photo_outg;
    }


}
