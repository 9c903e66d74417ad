/*
 * Screen reached through the device/security route that inflates the act_content layout and hosts
 * a SecurityGuardFragment in its container view.
 */
package com.lanlerio.aqsh.ui.fun.jxsh;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.jxsh.view.SecurityGuardFragment;
import com.lanlerio.dawoodwatches.R;

@Router("device/security")
public class SecurityActivity extends BaseActivity {


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on a fresh start, because after recreation the framework
		// restores the existing fragment and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			toFragment(R.id.container, SecurityGuardFragment.newInstance(), false);
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.act_content;
	}
}
