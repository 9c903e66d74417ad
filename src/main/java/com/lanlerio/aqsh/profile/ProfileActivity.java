/*
 * Lets the user pick one of four numbered modes for the current device and send it. The selection
 * lives only in the selected state of four icon/label pairs. selectProfile clears all pairs and
 * marks one, and the OK handler reads the labels back to find the chosen number. initViews marks
 * mode 1 as a default. The stored mode requested in onCreate, when found, replaces it through
 * showConfig. OK shows a loading message and passes the mode to sendProfileMode.
 */
package com.lanlerio.aqsh.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.DeviceConfig;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;

/**
 * Modes of behavior
 */
@Router("device/profile")
public class ProfileActivity extends BaseActivity<ProfileAction> implements ProfileView, View.OnClickListener {


    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;

    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;

    /**
     * Clearing every pair first keeps exactly one pair selected. Any number outside 2 to 4 selects
     * pair 1, so 0 or 7 both show mode 1.
     */
    private void selectProfile(int i) {

        icon1.setSelected(false);
        label1.setSelected(false);
        icon2.setSelected(false);
        label2.setSelected(false);
        icon3.setSelected(false);
        label3.setSelected(false);
        icon4.setSelected(false);
        label4.setSelected(false);

        switch(i) {
            case 2:
                icon2.setSelected(true);
                label2.setSelected(true);
                break;
            case 3:
                icon3.setSelected(true);
                label3.setSelected(true);
                break;
            case 4:
                icon4.setSelected(true);
                label4.setSelected(true);
                break;
            case 1:
            default:
                icon1.setSelected(true);
                label1.setSelected(true);
                break;
        }
    }

    @Override
    public void showConfig(DeviceConfig config
            ) {

        // With no stored config the current selection is kept.
        if(config != null) {
            // The stored string is turned into a mode number with 1 as the fallback passed in; for
            // example "3" selects pair 3.
            int mode =  ParseUtils.parseIntOrDefault(config.value, 1);

            selectProfile(mode);
        }
    }

    @Override
    public String getTitleString() {
        return getString(R.string.profile_title);
    }

    @Override
    public ProfileAction getAction() {
        return new ProfilePresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        icon1 = findViewById(R.id.iv_1);
        icon2 = findViewById(R.id.iv_2);
        icon3 = findViewById(R.id.iv_3);
        icon4 = findViewById(R.id.iv_4);

        label1 = findViewById(R.id.tv_1);
        label2 = findViewById(R.id.tv_2);
        label3 = findViewById(R.id.tv_3);
        label4 = findViewById(R.id.tv_4);

        View layout1 = findViewById(R.id.layout_1);
        View layout2 = findViewById(R.id.layout_2);
        View layout3 = findViewById(R.id.layout_3);
        View layout4 = findViewById(R.id.layout_4);

        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);

        findViewById(R.id.btn_ok).setOnClickListener(this);

        selectProfile(1);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_ok:

                // The labels are the source of truth: the first selected one among 2, 3 and 4
                // wins, otherwise the mode is 1.
                int profile = 1;
                if(label2.isSelected()) {
                    profile = 2;
                } else
                if(label3.isSelected()) {
                    profile = 3;

                } else
                if(label4.isSelected()) {
                    profile = 4;
                }
                showLoadingMsg(R.string.command_sending);
                mAction.sendProfileMode(getApp().getCurrentDevice(), profile);

                break;
            case R.id.layout_1:
                selectProfile(1);
                break;
            case R.id.layout_2:
                selectProfile(2);
                break;
            case R.id.layout_3:
                selectProfile(3);
                break;
            case R.id.layout_4:
                selectProfile(4);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for the stored mode of the device from getApp().getCurrentDevice(); the result comes
        // back through showConfig.
        mAction.loadProfile(getApp().getCurrentDevice());
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_profile;
    }
}
