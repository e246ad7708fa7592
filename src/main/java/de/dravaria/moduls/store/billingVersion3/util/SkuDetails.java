package de.dravaria.moduls.store.billingVersion3.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service describes it in JSON: its sku ("productId") and its
 * formatted price.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
