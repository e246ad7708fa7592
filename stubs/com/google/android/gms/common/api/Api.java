// Stand-in for Google Play services' Api (com.google.android.gms.common.api): names an API added
// to a GoogleApiClient, here only LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
}
