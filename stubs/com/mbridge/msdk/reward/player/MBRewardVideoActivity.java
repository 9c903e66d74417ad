// Stand-in for the Mintegral (Mbridge) ad SDK: its reward video activity type (the app only tests for it with instanceof, to
// close ad screens; the stand-in never starts it).
package com.mbridge.msdk.reward.player;

import android.app.Activity;

public class MBRewardVideoActivity extends Activity {
}
