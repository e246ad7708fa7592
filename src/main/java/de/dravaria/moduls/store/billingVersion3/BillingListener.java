/*
 * Callbacks from HelperBilling: onFinish fires after owned purchases are consumed at startup, and
 * onDone fires when a purchase succeeds.
 */
package de.dravaria.moduls.store.billingVersion3;

import de.dravaria.moduls.store.billingVersion3.util.IabResult;
import de.dravaria.moduls.store.billingVersion3.util.Inventory;
import de.dravaria.moduls.store.billingVersion3.util.Purchase;

public interface BillingListener {
    void onFinish(IabResult result, Inventory inv);
    void onDone(Purchase purchase);
}
