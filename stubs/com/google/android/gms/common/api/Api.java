// Stand-in for Google Play services base (not served; only basement is): names an API a
// GoogleApiClient is built with, such as LocationServices.API.
package com.google.android.gms.common.api;

/**
 * Not generic here and built from a name alone; the real Api<O> is generic and also takes a client
 * builder and a client key.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
