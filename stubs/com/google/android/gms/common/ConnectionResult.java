// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common). The
// GoogleApiClient stand-in never fails to connect, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
