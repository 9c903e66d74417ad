// Stand-in for Google Mobile Ads: the result of SDK start-up (no adapters to report).
package com.google.android.gms.ads.initialization;

/**
 * A concrete empty class in this stub; the real InitializationStatus is an interface that also
 * offers getAdapterStatusMap().
 */
public class InitializationStatus {
}
