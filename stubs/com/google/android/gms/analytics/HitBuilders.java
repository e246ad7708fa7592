// Stand-in for Google Play services Analytics' HitBuilders (com.google.android.gms.analytics):
// the builders keep nothing, as the Tracker stand-in sends nothing.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public Map<String, String> build() {
            return Collections.emptyMap();
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return Collections.emptyMap();
        }
    }
}
