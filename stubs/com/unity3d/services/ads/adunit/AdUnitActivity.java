// Stand-in for the Unity Ads SDK: its ad unit activity type (the app only tests for it with instanceof, to
// close ad screens; the stand-in never starts it).
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitActivity extends Activity implements IAdUnitActivity {
}
