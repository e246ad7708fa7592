package de.dravaria.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.util.Log;

public class MockLocationHelper {


    /**
     * Fixed name, so any call after the first finds the provider already registered.
     */
    public static final String FAKE_PROVIDER_NAME = "FakeLocationProvider";
    private static final String TAG = "MockLocationHelper";

    /**
     * Only a SecurityException from addTestProvider makes this return false. Success or an
     * already-registered provider both return true. The test provider stays registered
     * afterwards.
     */
    public boolean isMockLocationEnabled(Context context) {
        boolean isMockLocationOn = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // prepare a fake provider
            lm.addTestProvider
                    (FAKE_PROVIDER_NAME,
                            false, false, false, false, true,
                            true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);

        } catch (IllegalArgumentException e) {
            Log.w(TAG, "fake provider is already added");
        } catch (SecurityException e) {
            isMockLocationOn = false;
        }
        return isMockLocationOn;
    }

}
