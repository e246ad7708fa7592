// Stand-in for Google Places' AutocompleteFilter (com.google.android.gms.location.places). The
// stand-ins only offer cities, so a type filter changes nothing.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static class Builder {

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
