// Stand-in for Google Play services' Status (com.google.android.gms.common.api), the error a
// PlaceSelectionListener may be told of. The places stand-ins never report one.
package com.google.android.gms.common.api;

public class Status {
}
