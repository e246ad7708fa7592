/*
 * Holds one flag saying whether a subscription is held; it is false until set.
 */
package de.dravaria.moduls.store.model;

public class SubscriptionStatus {
    private boolean hasSubscription;

    public boolean isHasSubscription() {
        return hasSubscription;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }
}
