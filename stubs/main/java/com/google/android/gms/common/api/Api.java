// Stand-in for Google Play services, which no registry here serves: an API a client is built for.
package com.google.android.gms.common.api;

public class Api {
}
