package de.dravaria.moduls.store.billingVersion3.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service describes it in JSON: the bought sku ("productId") and the
 * token that consumes it ("purchaseToken").
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }
}
