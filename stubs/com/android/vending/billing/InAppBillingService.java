// Stand-in for Google Play's in-app billing service (com.android.vending), which can't be bound
// here. It sells the products of a small catalogue and answers their details and prices. It owns
// no purchases and makes none: every purchase screen ends unpaid. Only test code may set it paid,
// giving the key that signs the purchases it then makes.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import de.dravaria.moduls.store.billingVersion3.util.IabHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService implements IabHelper.BillingService {
    /** sku, item type, price */
    private static final String[][] CATALOGUE = {
            {"meet_booster", "inapp", "€1.99"},
            {"connectyou", "subs", "€4.99"},
    };
    /** purchase token -> {item type, purchase JSON, signature} */
    private static final Map<String, String[]> OWNED = new LinkedHashMap<>();
    private static PrivateKey sPaidWith;

    /** Test code only: purchases go through, signed with key; null makes the store unpaid again. */
    public static void setPaid(PrivateKey key) {
        sPaidWith = key;
    }

    public static InAppBillingService bind(Context context) {
        return new InAppBillingService();
    }

    @Override
    public boolean isBillingSupported(String packageName, String itemType) {
        return "inapp".equals(itemType) || "subs".equals(itemType);
    }

    @Override
    public List<String> getSkuDetails(String packageName, String itemType, List<String> skus) {
        List<String> details = new ArrayList<>();
        for (String[] product : CATALOGUE) {
            if (product[1].equals(itemType) && skus.contains(product[0])) {
                details.add(json("productId", product[0], "type", product[1], "price", product[2]));
            }
        }
        return details;
    }

    @Override
    public List<String[]> getPurchases(String packageName, String itemType) {
        List<String[]> purchases = new ArrayList<>();
        for (String[] purchase : OWNED.values()) {
            if (purchase[0].equals(itemType)) {
                purchases.add(new String[]{purchase[1], purchase[2]});
            }
        }
        return purchases;
    }

    @Override
    public Intent buy(String packageName, String itemType, String sku, String developerPayload) {
        if (sPaidWith == null || !sells(sku)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        String purchase = json("productId", sku, "purchaseToken", token, "developerPayload", developerPayload);
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(sPaidWith);
            signer.update(purchase.getBytes("UTF-8"));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            OWNED.put(token, new String[]{itemType, purchase, signature});
            return new Intent().putExtra(PURCHASE_DATA, purchase).putExtra(PURCHASE_SIGNATURE, signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Only in-app products can be consumed; subscriptions stay owned. */
    @Override
    public boolean consume(String packageName, String purchaseToken) {
        String[] purchase = OWNED.get(purchaseToken);
        if (purchase == null || !"inapp".equals(purchase[0])) {
            return false;
        }
        OWNED.remove(purchaseToken);
        return true;
    }

    private static boolean sells(String sku) {
        for (String[] product : CATALOGUE) {
            if (product[0].equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static String json(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
