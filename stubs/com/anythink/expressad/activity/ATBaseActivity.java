// Stand-in for the AnyThink (TopOn) ad SDK: its express-ad activity type (the app only tests for
// it with instanceof; the stand-in never starts it).
package com.anythink.expressad.activity;

import android.app.Activity;

public class ATBaseActivity extends Activity {
}
