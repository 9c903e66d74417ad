// Stand-in for the AnyThink (TopOn) ad SDK: its landing-page activity type (the app only tests
// for it with instanceof; the stand-in never starts it).
package com.anythink.core.basead.ui.web;

import android.app.Activity;

public class WebLandPageActivity extends Activity {
}
