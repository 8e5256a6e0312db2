// Stand-in for Google Play services, which no registry here serves: why a client could not connect.
package com.google.android.gms.common;

/**
 * Has no error code or resolution, unlike Play services' ConnectionResult.
 */
public class ConnectionResult {
}
