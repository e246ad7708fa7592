package de.dravaria.moduls.store.billingVersion3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing: sets up the store's billing service, reads product details and owned purchases,
 * runs the purchase flow and consumes purchases. Results reach the listeners on the main thread.
 * Google Play's billing service can't be bound here, so the helper talks to it through
 * BillingService, which the stand-in com.android.vending.billing.InAppBillingService (stubs/)
 * implements. A purchase counts only if its SHA1withRSA signature verifies with the app's base64
 * public key; any other purchase is refused.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";

    /**
     * The store's billing service as this helper uses it. Products and purchases travel as JSON:
     * a product has "productId" and "price", a purchase "productId" and "purchaseToken".
     */
    public interface BillingService {
        String PURCHASE_DATA = "purchase_data";
        String PURCHASE_SIGNATURE = "purchase_signature";

        boolean isBillingSupported(String packageName, String itemType);

        /** Details of those of the skus the store sells as itemType. */
        List<String> getSkuDetails(String packageName, String itemType, List<String> skus);

        /** The owned purchases of itemType, each as {purchase JSON, signature}. */
        List<String[]> getPurchases(String packageName, String itemType);

        /**
         * The result data of the store's purchase screen, holding PURCHASE_DATA and
         * PURCHASE_SIGNATURE, or null when nothing was bought.
         */
        Intent buy(String packageName, String itemType, String sku, String developerPayload);

        boolean consume(String packageName, String purchaseToken);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * Thrown when an operation starts while another one has not delivered its result yet.
     */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BillingService mService;
    private boolean mSubscriptionsSupported;
    private boolean mDebugLog;
    private String mAsyncOperation;
    private int mRequestCode = -1;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        String packageName = mContext.getPackageName();
        mService = InAppBillingService.bind(mContext);
        final IabResult result;
        if (!mService.isBillingSupported(packageName, ITEM_TYPE_INAPP)) {
            mService = null;
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not available");
        } else {
            mSubscriptionsSupported = mService.isBillingSupported(packageName, ITEM_TYPE_SUBS);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful");
        }
        logDebug("Setup: " + result);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Reads the owned purchases and, if querySkuDetails, the details of the given in-app and
     * subscription skus.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("queryInventory");
        Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
        try {
            queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (querySkuDetails) {
                querySkuDetails(inventory, ITEM_TYPE_INAPP, moreItemSkus);
            }
            if (mSubscriptionsSupported) {
                queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (querySkuDetails) {
                    querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSubsSkus);
                }
            }
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory response: " + e.getMessage());
            inventory = null;
        }
        final IabResult finalResult = result;
        final Inventory finalInventory = inventory;
        finishAsync(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(finalResult, finalInventory);
            }
        });
    }

    private void queryPurchases(Inventory inventory, String itemType) throws JSONException {
        for (String[] purchase : mService.getPurchases(mContext.getPackageName(), itemType)) {
            if (verifyPurchase(purchase[0], purchase[1])) {
                inventory.addPurchase(new Purchase(purchase[0]));
            } else {
                Log.w(TAG, "Refused a purchase whose signature does not verify: " + purchase[0]);
            }
        }
    }

    private void querySkuDetails(Inventory inventory, String itemType, List<String> skus) throws JSONException {
        if (skus == null || skus.isEmpty()) {
            return;
        }
        for (String details : mService.getSkuDetails(mContext.getPackageName(), itemType, skus)) {
            inventory.addSkuDetails(new SkuDetails(details));
        }
    }

    /**
     * Opens the store's purchase screen for an in-app product; the outcome goes through
     * handleActivityResult to the listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        Intent data = mService.buy(activity.getPackageName(), ITEM_TYPE_INAPP, sku, extraData);
        handleActivityResult(requestCode, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /**
     * Finishes the purchase flow started with requestCode; returns false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra(BillingService.PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(BillingService.PURCHASE_SIGNATURE);
        Purchase purchase = null;
        IabResult result;
        if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase was not made");
        } else if (!verifyPurchase(purchaseData, signature)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
        } else {
            try {
                purchase = new Purchase(purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
            }
        }
        logDebug("Purchase: " + result);
        final IabResult finalResult = result;
        final Purchase finalPurchase = purchase;
        finishAsync(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(finalResult, finalPurchase);
            }
        });
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final IabResult result = consume(purchase);
        finishAsync(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        finishAsync(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    private IabResult consume(Purchase purchase) {
        if (mService.consume(mContext.getPackageName(), purchase.getToken())) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Could not consume " + purchase.getSku());
    }

    /**
     * True if signature is the base64 SHA1withRSA signature of data under the app's public key.
     * Without a valid key nothing verifies.
     */
    private boolean verifyPurchase(String data, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mService == null) {
            throw new IllegalStateException("Billing is not set up, can't " + operation);
        }
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't " + operation + " while " + mAsyncOperation + " is in progress");
        }
        mAsyncOperation = operation;
    }

    /**
     * The operation counts as in progress until its result is delivered on the main thread.
     */
    private void finishAsync(final Runnable deliver) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncOperation = null;
                deliver.run();
            }
        });
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
