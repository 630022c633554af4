/*
 * Parses small JSON strings with Gson into CrossPromotionList and checks which getter each key
 * reaches, and that a missing numeric key leaves its getter at zero.
 */
package com.bramerel.sharekit;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CrossPromotionListTest {

    @Test
    public void jsonKeysFillTheirMappedFields() {
        CrossPromotionList list = new Gson().fromJson(
                "{\"item_name\":\"apps\",\"item_array\":[{},{}],\"version_photo_outdg\":7}", CrossPromotionList.class);
        assertEquals("apps", list.getItemName());
        assertEquals(2, list.getAppsList().size());
        // The item_array key fills getAppsList with its two entries, while getItemArray stays
        // null.
        assertNull(list.getItemArray());
        assertEquals(7, list.getVersion_photo_outg());
        assertEquals(0, new Gson().fromJson("{\"item_name\":\"apps\"}", CrossPromotionList.class).getVersion_photo_outg());
    }
}
