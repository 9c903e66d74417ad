// Stand-in for the AppLovin ad SDK: its full-screen ad activity type (the app only tests for it with instanceof, to
// close ad screens; the stand-in never starts it).
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
