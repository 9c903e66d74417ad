// Stand-in for the AnyThink (TopOn) ad SDK: its reward-exit dialog activity type (the app only
// tests for it with instanceof; the stand-in never starts it).
package com.anythink.basead.ui;

import android.app.Activity;

public class RewardExitConfirmDialogActivity extends Activity {
}
