// Stand-in for the Pangle (ByteDance) ad SDK: its video ad activity type (the app only tests for it with instanceof, to
// close ad screens; the stand-in never starts it).
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTBaseVideoActivity extends Activity {
}
