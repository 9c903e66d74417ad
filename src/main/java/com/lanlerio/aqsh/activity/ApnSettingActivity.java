/*
 * Guides the user through four steps to set a device's mobile data APN by SMS. The user confirms
 * the device phone number, sends a query SMS and enters the 16-character code, picks a found APN
 * or types a new one, and sends the chosen settings to the device. ApnPresenter does the sending,
 * searching and phone storage, and calls back into showApnList and showError. The step field and
 * showStep drive the flow: showStep highlights one step's circle and panel and then increments
 * step, so each OK press handles the step just shown. Query SMS sends are blocked once a
 * per-device stored counter reaches 10, and back presses go through a confirmation dialog.
 */
package com.lanlerio.aqsh.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.adapter.ApnlistAdapter;
import com.lanlerio.aqsh.data.entity.ApnEntry;
import com.lanlerio.aqsh.event.SimpleTextWatcher;
import com.lanlerio.aqsh.presenter.ApnPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.AlertDialogBuilder;
import com.lanlerio.aqsh.ui.common.dialog.PromptDialogBuilder;
import com.lanlerio.aqsh.ui.common.fragment.ShellDialogFragment;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.view2.ApnView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

@Router("apn/set")
public class ApnSettingActivity extends BaseActivity<ApnPresenter> implements ApnView, View.OnClickListener {

    /**
     * Numbered step circles and the panels they label; one pair at a time is highlighted through
     * currentStepText and currentStepView.
     */
    TextView stepOneText;
    TextView stepTwoText;
    TextView stepThreeText;
    TextView stepFourText;
    View stepOneView;
    View stepTwoView;
    View stepThreeView;
    View stepFourView;

    TextView devicePhoneView;
    EditText queryCodeEdit;
    TextView codeErrorView;
    TextView notReceiveSmsView;
    RecyclerView apnListView;
    TextView noApnListView;
    View newApnLayout;
    TextView newApnText;
    TextView newApnCheckBox;
    Button rightButton;
    TextView okButton;

    /** 记录配置Apn的步骤 */
    private int step = 0;
    /**
     * The highlighted step's circle and panel; they are null only before the first showStep call,
     * which is why showStep checks them before resetting.
     */
    private View currentStepText;
    private View currentStepView;
    private ApnlistAdapter apnAdapter;
    /**
     * Backs the list adapter; showApnList swaps in the presenter's list so that an adapter
     * position indexes the same element in showStep(3).
     */
    private List<ApnEntry> apnEntries = new ArrayList<>();
    /**
     * True when the typed APN is the choice; it is kept exclusive with an adapter selection, which
     * is set to -1 whenever this becomes true.
     */
    private boolean hasNewApn;
    private String newApnName;
    /**
     * Built from the new-APN dialog and read only when hasNewApn is true.
     */
    private ApnEntry newApnEntry;

    @Override
    public ApnPresenter getAction() {
        // The presenter gets this activity as its ApnView, which is how showApnList and showError
        // are called back.
        return new ApnPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        rightButton = (Button) findViewById(R.id.title_right_btn);
        okButton = (TextView) findViewById(R.id.btn_ok);
        stepOneText = (TextView) findViewById(R.id.tv_apn_step1);
        stepTwoText = (TextView) findViewById(R.id.tv_apn_step2);
        stepThreeText = (TextView) findViewById(R.id.tv_apn_step3);
        stepFourText = (TextView) findViewById(R.id.tv_apn_step4);
        stepOneView = findViewById(R.id.v_apn_step1);
        stepTwoView = findViewById(R.id.v_apn_step2);
        stepThreeView = findViewById(R.id.v_apn_step3);
        stepFourView = findViewById(R.id.v_apn_step4);
        devicePhoneView = (TextView) findViewById(R.id.tv_device_phone);
        queryCodeEdit = (EditText) findViewById(R.id.et_query_code);
        codeErrorView = (TextView) findViewById(R.id.tv_code_error);
        notReceiveSmsView = (TextView) findViewById(R.id.tv_not_receive_sms);
        apnListView = (RecyclerView) findViewById(R.id.rv_apn);
        noApnListView = (TextView) findViewById(R.id.tv_no_apnlist);
        newApnLayout = findViewById(R.id.ll_new_apn);
        newApnText = (TextView) findViewById(R.id.tv_new_apn);
        newApnCheckBox = (TextView) findViewById(R.id.cb_new_apn);
    }

    /**
     * Despite its name, it fills in the device phone number; an empty value leaves the current
     * text alone.
     */
    @Override
    public void showError(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            devicePhoneView.setText(uid);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes directly: with flag 2, the dialog's confirm button calls finish.
        showConfirmDialog(getString(R.string.apn_dialog_title2), "", "", getString(R.string.confirm), 2);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_right_btn) {
            // Opens the about screen through the router scheme, matching the apn/about route.
            open("SecurityGuard://apn/about");
        } else if (view.getId() == R.id.titleBarBtnBack) {
            onBackPressed();
        } else if (view.getId() == R.id.tv_device_phone) {
            showPhoneDialog();
        } else if (view.getId() == R.id.tv_not_receive_sms) {
            showConfirmDialog(getString(R.string.apn_step2_tip3), getString(R.string.not_receive_sms_desc),getString(R.string.not_receive_sms_desc1),
                    getString(R.string.retry), 4);
        } else if (view.getId() == R.id.cb_choose_apn) {
            // Adapter rows carry their position as the view tag; clicking the already selected row
            // does nothing.
            int position = (Integer) view.getTag();
            if (apnAdapter.getSelectedPosition() == position) {
                return;
            }
            // Picking a listed APN unselects the typed one, so step 3 uses a single source.
            if (hasNewApn) {
                hasNewApn = false;
                newApnCheckBox.setSelected(false);
            }
            apnAdapter.setSelectedPosition(position);
            apnAdapter.notifyDataSetChanged();
            setNextEnabled(true);
        } else if (view.getId() == R.id.ll_new_apn) {
            showNewApnDialog();
        } else if (view.getId() == R.id.cb_new_apn) {
            if (hasNewApn) {
                return;
            }
            // Switching to the typed APN clears the list selection with -1.
            hasNewApn = true;
            newApnCheckBox.setSelected(true);
            apnAdapter.setSelectedPosition(-1);
            apnAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.btn_ok) {
            // step is one past the step currently shown, because showStep increments it, so 4
            // means the final panel is up and OK finishes.
            if (step == 4) {
                finish();
            } else {
                LogHelper.info("step="+step);
                // Before the query SMS is sent, the device phone must be known (otherwise flag 1
                // prompts for it) and the send limit must not be reached.
                if (step == 1) {
                    if (TextUtils.isEmpty(mAction.getDevicePhone())) {
                        showConfirmDialog(getString(R.string.apn_dialog_title1), getString(R.string.apn_dialog_content1), "", getString(R.string.apn_step1_tip4), 1);
                        return;
                    }
                    if (isSmsLimitReached()) {
                        return;
                    }
                } else if (step == 2) {
                    // An invalid code keeps the user on step two with the error shown; the watcher
                    // hides it again once the text is 16 characters long.
                    if (!isValidQueryCode(queryCodeEdit.getText().toString())) {
                        codeErrorView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Called with the current counter, so 1 enters the second panel, 2 the third and 3
                // the fourth.
                showStep(step);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(getTitleRes());

        // The back button shows a close icon and routes clicks through onClick, so it also ends in
        // the exit confirmation.
        mBtnBack.setImageResource(R.drawable.icon_close_act);
        rightButton.setText(R.string.apn_about);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextSize(10);
        rightButton.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Shows the first step and moves step from 0 to 1 before any click.
        showStep(0);

        devicePhoneView.setOnClickListener(this);
        queryCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables Next, even a code of the wrong length; the length is
                // enforced when Next is pressed.
                if (!TextUtils.isEmpty(s.toString())) {
                    setNextEnabled(true);
                    if (isValidQueryCode(s.toString())) {
                        codeErrorView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    setNextEnabled(false);
                }
            }
        });
        notReceiveSmsView.setOnClickListener(this);
        apnAdapter = new ApnlistAdapter(this, apnEntries, this);
        apnListView.setLayoutManager(new LinearLayoutManager(this));
        apnListView.setAdapter(apnAdapter);
        newApnLayout.setOnClickListener(this);
        newApnCheckBox.setOnClickListener(this);
        // Shows the SMS retry dialog automatically only once; the stored flag makes later openings
        // skip it.
        if (!PreferenceStore.getInstance(getContext()).getBoolean("HAVE_AUTO_DIALOG_APN")) {
            showConfirmDialog(getString(R.string.apn_step2_tip3), getString(R.string.not_receive_sms_desc),getString(R.string.not_receive_sms_desc1),
                    getString(R.string.retry), 4);
            PreferenceStore.getInstance(getContext()).putBoolean2("HAVE_AUTO_DIALOG_APN", true);
        }
    }

    @Override
    public void showApnList(List<ApnEntry> apnlist) {
        // On a null or empty result only visibility changes, and the previous entries stay in
        // apnEntries.
        if (apnlist == null || apnlist.size() == 0) {
            noApnListView.setVisibility(View.VISIBLE);
            apnListView.setVisibility(View.GONE);
        } else {
            noApnListView.setVisibility(View.GONE);
            apnListView.setVisibility(View.VISIBLE);
            apnEntries = apnlist;
            apnAdapter.replaceData(apnlist);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_apn_setting;
    }

    public int getTitleRes() {
        return R.string.apn_set_title;
    }

    /**
     * The parameter step1 selects which step to enter; the field step is incremented at the end of
     * every call.
     */
    private void showStep(int step1) {
        // Resets the previous step's circle to grey and hides its panel before the new pair is
        // highlighted.
        if (currentStepText != null && currentStepView != null) {
            currentStepText.setBackgroundResource(R.drawable.shape_grey_cirlce);
            currentStepView.setVisibility(View.GONE);
        }
        if (step1 == 0) {
            currentStepText = stepOneText;
            currentStepView = stepOneView;
        } else if (step1 == 1) {
            // Entering step two sends the query command to the device phone; Next stays disabled
            // until a code is typed.
            mAction.sendApnSms(mAction.getDevicePhone(), "getcxm#", true);
            currentStepText = stepTwoText;
            currentStepView = stepTwoView;
            okButton.setText(R.string.next);
            setNextEnabled(false);
        } else if (step1 == 2) {
            currentStepText = stepThreeText;
            currentStepView = stepThreeView;
            okButton.setText(R.string.apn_step1_next);
            setNextEnabled(false);
            // Entering step three asks the presenter to look up APNs for the entered code; Next
            // stays disabled until one is picked or typed.
            mAction.searchApn(queryCodeEdit.getText().toString());
        } else if (step1 == 3) {
            // The typed APN takes precedence when hasNewApn is set; otherwise the adapter's
            // selected row is used, if there is one.
            ApnEntry entry = null;
            if (hasNewApn) {
                entry = newApnEntry;
            } else {
                if (apnAdapter.getSelectedPosition() >= 0) {
                    entry = apnEntries.get(apnAdapter.getSelectedPosition());
                }
            }
            if (entry != null) {
                String apn = entry.apnname;
                String name = entry.username;
                String pwd = entry.password;
                // Builds the command as apn,<name>,<user>,<password>,#; for example, APN internet
                // with an empty user and password gives apn,internet,,,#.
                String content = new StringBuilder().append("apn,")
                                .append(apn)
                                .append(",")
                                .append(name)
                                .append(",")
                                .append(pwd)
                                .append(",#").toString();
                mAction.sendApnSms(mAction.getDevicePhone(), content, false);
                currentStepText = stepFourText;
                currentStepView = stepFourView;
                okButton.setText(R.string.finish);
            }
        }
        // Highlights whichever pair is current now.
        currentStepText.setBackgroundResource(R.drawable.shape_green_cirlce);
        currentStepView.setVisibility(View.VISIBLE);
        this.step++;
    }

    private void setNextEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        if (enabled) {
            // The disabled state is also shown by dimming the button to half opacity.
            okButton.setAlpha(1.0f);
        } else {
            okButton.setAlpha(0.5f);
        }
    }

    private void showNewApnDialog() {
        View contentView = View.inflate(getContext(), R.layout.dialog_set_new_apn, null);
        final EditText apnNameView = contentView.findViewById(R.id.et_apn_name);
        final EditText apnUsenameView = contentView.findViewById(R.id.et_apn_usename);
        final EditText apnPasswordView = contentView.findViewById(R.id.et_apn_pwd);

        final ShellDialogFragment dialog = new ShellDialogFragment();
        dialog.setContentView(getContext().getString(R.string.apn_step3_tip3), contentView);
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                String name = apnNameView.getText().toString();
                String username = apnUsenameView.getText().toString();
                String pwd = apnPasswordView.getText().toString();
                // An empty APN name closes the dialog without changing the selection; the user
                // name and password may be empty.
                if (!TextUtils.isEmpty(name)) {
                    newApnEntry = new ApnEntry();
                    newApnEntry.apnname = name;
                    newApnEntry.username = username;
                    newApnEntry.password = pwd;
                    hasNewApn = true;
                    newApnName = name;
                    newApnCheckBox.setVisibility(View.VISIBLE);
                    newApnCheckBox.setSelected(true);
                    newApnText.setText(newApnName);
                    apnAdapter.setSelectedPosition(-1);
                    apnAdapter.notifyDataSetChanged();
                    setNextEnabled(true);
                }
                dialog.dismiss();
            }
        });
        // Only the confirm button is offered.
        dialog.setCancelVisibility(View.GONE);
        dialog.setCancelableFlag(true);
        dialog.show(getSupportFragmentManager(), "showNewApnDialog");
    }

    private boolean isSmsLimitReached() {
        // The counter is kept per device by appending the device did to the key. At 10 or more
        // sends this shows the limit dialog (flag 3, which triggers nothing more) and returns true
        // so the caller skips sending.
        if (PreferenceStore.getInstance(getContext()).getInt(StringHelper.concat("SEND_APN_SMS_COUNT", getApp().getCurrentDevice().did)) >= 10) {
            showConfirmDialog(getString(R.string.apn_dialog_title3), "", "", getString(R.string.confirm), 3);
            return true;
        }
        return false;
    }

    private void showPhoneDialog() {
        String devicePhone = mAction.getDevicePhone();
        // Limited to 19 characters with input type 3, the phone class, and prefilled with the
        // stored number or left blank.
        new PromptDialogBuilder(getContext()).build().setTitle(R.string.phone).setHint(R.string.phone_hint)
                .setMaxLength(19).setLabel("+0123456789").setInput(devicePhone == null ? "" : devicePhone).setInputType(3)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new PromptDialogBuilder.InputCallback() {
            @Override
            public void onInput(String phone) {
                // Only a number passing StringHelper's phone check is saved to the current device
                // and shown; anything else gets a format-error toast.
                if (StringHelper.isValidPhoneNumber(phone)) {
                    mAction.setDevicePhone(getApp().getCurrentDevice(), phone);
                    devicePhoneView.setText(phone);
                } else {
                    showShortToast(R.string.error_format);
                }
            }
        } , true).show();
    }

    private boolean isValidQueryCode(String code) {
        // Only the length is checked: exactly 16 characters.
        return code.length() == 16;
    }

    private void showConfirmDialog(String title, String content, String tip, String confirmText, final int flag) {
        // The negative button has an empty label and a listener that does nothing.
        new AlertDialogBuilder(getContext()).build().setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).setPositiveButton(confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // flag selects the confirm action: 1 asks for the phone number, 2 closes the
                // screen, and 4 resends the query SMS unless the limit is reached; 3 and any other
                // value trigger nothing further.
                if (flag == 1) {
                    showPhoneDialog();
                } else if (flag == 2) {
                    finish();
                } else if (flag == 4) {
                    if (!isSmsLimitReached()) {
                        mAction.sendApnSms(mAction.getDevicePhone(), "getcxm#", true);
                    }
                }
            }
        }).setTitle(title).setMessage(content).setSubMessage(tip).setMessageMaxLines(100).show();
    }
}
