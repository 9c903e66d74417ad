// Stand-in for Google Mobile Ads: the SDK's full-screen ad activity type (the app only tests for
// it with instanceof; the stand-in never starts it).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
