// Stand-in for the Yandex Mobile Ads SDK: its full-screen ad activity type (the app only tests for it with instanceof, to
// close ad screens; the stand-in never starts it).
package com.yandex.mobile.ads.common;

import android.app.Activity;

public class AdActivity extends Activity {
}
