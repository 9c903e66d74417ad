// Stand-in for the Mintegral (Mbridge) ad SDK: its base ad activity type (the app only tests for it with instanceof, to
// close ad screens; the stand-in never starts it).
package com.mbridge.msdk.activity;

import android.app.Activity;

public class MBBaseActivity extends Activity {
}
