// Stand-in for Google Play services Analytics' Tracker (com.google.android.gms.analytics): records
// nothing and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
