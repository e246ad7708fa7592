/*
 * Wraps IabHelper to run the in-app billing sequence for the store. Construction starts setup. On
 * success it queries details for two fixed SKUs and stores that inventory, then queries owned
 * purchases, consumes them all and reports onFinish. A purchase started with launchPurchaseFlow
 * completes only after the hosting activity forwards its result through onActivityResult; a
 * successful purchase is then consumed and reported through onDone. Any step that fails returns
 * quietly, so the listener hears nothing in that case.
 */
package de.dravaria.moduls.store.billingVersion3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravaria.R;
import de.dravaria.moduls.store.billingVersion3.util.IabHelper;
import de.dravaria.moduls.store.billingVersion3.util.IabResult;
import de.dravaria.moduls.store.billingVersion3.util.Inventory;
import de.dravaria.moduls.store.billingVersion3.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class HelperBilling {
    // The helper object
    private IabHelper mHelper;
    private BillingListener mBillingListener;
    private Inventory mInventory;
    private static final int RC_REQUEST = 10001; // Request code for purchase activity

    public HelperBilling(Context context, BillingListener billingListener) {
        mBillingListener = billingListener;
        // The key string comes from resources, and IabHelper uses it as the public key when
        // checking purchase signatures.
        mHelper = new IabHelper(context, context.getResources().getString(R.string.key_subscription));
        mHelper.enableDebugLogging(true);
        // The listener fields below are already set here because Java runs field initializers
        // before the constructor body, wherever they appear in the class.
        mHelper.startSetup(mSetupListener);
    }

    /**
     * Null until the product details query succeeds; it holds that details result, not the result
     * of the owned-purchase query.
     */
    public Inventory getInventory() {
        return mInventory;
    }

    private void setInventory(Inventory inventory) {
        mInventory = inventory;
    }

    private void getBayedProducts() throws Exception {
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    private void getAllProducts() throws Exception {
        List<String> skuList = new ArrayList<>();
        skuList.add("meet_booster");
        skuList.add("connectyou");
        // The same list is passed as both the extra in-app SKUs and the subscription SKUs, and
        // true asks for SKU details as well as ownership.
        mHelper.queryInventoryAsync(true, skuList, skuList, mQueryAllProductsListener);
    }

    private void consumeAllProducts(final IabResult result, final Inventory inv) throws Exception {
        // onFinish is reported only after all consumptions complete, and it receives the original
        // query result and inventory, not the per-purchase consume results.
        mHelper.consumeAsync(inv.getAllPurchases(), new IabHelper.OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                if (mBillingListener != null) {
                    mBillingListener.onFinish(result, inv);
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure())
                return;
            try {
                // If starting consumption throws, the listener still gets onFinish, so startup is
                // reported even when nothing was consumed.
                consumeAllProducts(result, inventory);
            } catch (Exception e) {
                if (mBillingListener != null) {
                    mBillingListener.onFinish(result, inventory);
                }
            }
        }
    };

    // Listener that's called when the product details query finishes
    private IabHelper.QueryInventoryFinishedListener mQueryAllProductsListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                return;
            }
                try {
                    // The details inventory is stored before the owned-purchase query is chained,
                    // so getInventory is filled even if that later query fails.
                    setInventory(inventory);
                    getBayedProducts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };

    private IabHelper.OnIabSetupFinishedListener mSetupListener =
            new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (mHelper == null) return;
                    if (result.isFailure()) {
                        return;
                    }
                    // IAB is fully set up
                    try {
                        getAllProducts();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    // Callback for when a purchase is finished.
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure())
                return;
            try {
                // Consuming lets the product be bought again; onDone below runs right after
                // consumption starts, without waiting for it to finish.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            mBillingListener.onDone(purchase);
        }
    };

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                }
            };

    public void launchPurchaseFlow(Activity activity, String skuId) {
        try {
            // The empty string is the developer payload sent with the purchase.
            mHelper.launchPurchaseFlow(
                    activity, skuId, RC_REQUEST, mPurchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * The hosting activity must forward its results here, or the purchase listener never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

}
