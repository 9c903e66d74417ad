/*
 * Shows whether face lock is on for the current device and the latest lock request, and lets the
 * user toggle the lock or handle a waiting request. FaceLockPresenter loads both states when it is
 * created and calls back setFaceLockOpen and showFaceLockEntry. Confirming a dialog disables the
 * toggle row and asks the presenter to change the state. The row is enabled again when
 * setFaceLockOpen reports the result. authType holds the status of the request on screen and
 * decides whether tapping the status area does anything.
 */
package com.lanlerio.aqsh.ui.fun.facelock;

import android.view.View;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FaceLockEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.MsgView;
import com.lanlerio.util.DateUtils2;

import java.util.Date;

import net.qiujuer.genius.ui.ui.SwitchCompact;

@Router("device_fr")
public class FaceLockActivity extends BaseActivity<FaceLockPresenter> implements FaceLockView, View.OnClickListener {

    /**
     * Reflects the confirmed open state, and onClick reads it to choose between the close and open
     * dialogs.
     */
    private SwitchCompact switchCompat;
    private TextView openText;
    private TextView requestText;
    private View statusLayout;
    private TextView requestTimeText;
    private TextView requestStatusText;
    private TextView handleText;
    private MsgView msgView;
    private View openLayout;//开启人脸识别

    @Override
    public FaceLockPresenter getAction() {
        return new FaceLockPresenter(this);
    }

    private void showCloseDialog() {
        SgAlertDialog.newInstance(getString(R.string.face_lock_close_dialog_tip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) {
                    // Disabled until the presenter calls setFaceLockOpen again, so the row cannot
                    // be tapped while the change is in flight.
                    openLayout.setEnabled(false);
                    // Action 0 asks to turn face lock off; the type is REQ_FACE_LOCK_OPEN for both
                    // directions.
                    mAction.setFaceLockState(FaceLockPresenter.REQ_FACE_LOCK_OPEN, 0);
                }
            }
        }).show(getSupportFragmentManager(), null);
    }

    private void showOpenDialog() {
        SgAlertDialog.newInstance(getString(R.string.face_lock_open_dialog_tip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) {
                    openLayout.setEnabled(false);
                    // Action 1 asks to turn face lock on.
                    mAction.setFaceLockState(FaceLockPresenter.REQ_FACE_LOCK_OPEN, 1);
                }
            }
        }).show(getSupportFragmentManager(), null);
    }

    /**
     * Stays -1 until a request entry arrives; only 0, a waiting request, makes the status area
     * respond in onClick.
     */
    private int authType = -1;

    @Override
    public void showFaceLockEntry(FaceLockEntry entry) {
        if (entry != null) {
            authType = entry.auth_type;
            Device device = getApp().getCurrentDevice();
            statusLayout.setVisibility(View.VISIBLE);

            requestText.setText(getString(R.string.face_lock_tip2, device.nickname));
            // timep is parsed to a long, which Date reads as epoch milliseconds, and the result is
            // formatted as yyyy-MM-dd HH:mm.
            requestTimeText.setText(DateUtils2.formatDateWithContextSafe("yyyy-MM-dd HH:mm", new Date(ParseUtils.parseLongOrZero(entry.timep)), AQSHApplication.getInstance()));
            // 0: request still waits for handling
            if (authType == 0) {
                requestStatusText.setVisibility(View.GONE);
                handleText.setVisibility(View.VISIBLE);
                msgView.setVisibility(View.VISIBLE);
            } else {
                requestStatusText.setText(getStatusTextRes(entry.auth_type));
                requestStatusText.setVisibility(View.VISIBLE);
                handleText.setVisibility(View.GONE);
                msgView.setVisibility(View.GONE);
            }
        } else {
            // A null entry hides the whole request area.
            statusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitleString() {
        return getString(R.string.device_fr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        openText = (TextView) findViewById(R.id.tv_face_lock_open);
        switchCompat = (SwitchCompact) findViewById(R.id.switch_compat);
        requestText = (TextView) findViewById(R.id.tv_face_lock_request);
        requestTimeText = (TextView) findViewById(R.id.tv_face_lock_request_time);
        requestStatusText = (TextView) findViewById(R.id.iv_face_lock_request_status);

        statusLayout = findViewById(R.id.root_face_Lock_status);
        statusLayout.setOnClickListener(this);

        openLayout = findViewById(R.id.rl_open_face_lock);
        openLayout.setOnClickListener(this);
        // Stays disabled until the first open-state result reaches setFaceLockOpen, so the user
        // cannot toggle before the current state is known.
        openLayout.setEnabled(false);

        handleText = (TextView) findViewById(R.id.tv_face_lock_handle);
        msgView = (MsgView) findViewById(R.id.msgv_face_lock);
    }

    @Override
    public void setFaceLockOpen(boolean open) {
        switchCompat.setChecked(open);
        openLayout.setEnabled(true);
        // The label names the action a tap would take, so it reads close while the lock is on.
        if (open) {
            openText.setText(R.string.face_lock_close);
        } else {
            openText.setText(R.string.face_lock_open);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_open_face_lock:
                if (switchCompat.isChecked()) {
                    showCloseDialog();
                } else {
                    showOpenDialog();
                }
                break;
            case R.id.root_face_Lock_status:
                if (authType == 0) {
                    // Only a waiting request can be handled; once updateRequestImg or a non-zero
                    // entry status sets authType, taps do nothing.
                    showFaceLockRequestDialog(getApp().getCurrentDevice().did);
                }
                break;
        }
    }

    @Override
    public void updateRequestImg(int status) {
        // Skips the update if initViews has not yet bound the views.
        if (requestStatusText != null) {
            // Storing the new status stops the status area from reopening the handling dialog.
            authType = status;
            requestStatusText.setText(getStatusTextRes(status));
            requestStatusText.setVisibility(View.VISIBLE);
            handleText.setVisibility(View.GONE);
            msgView.setVisibility(View.GONE);
            // 1: request was agreed
            if (status == 1) {
                // An agreed request also turns the switch on; other statuses leave the switch as
                // it was.
                switchCompat.setChecked(true);
            }
        }
    }

    /**
     * Maps a request status to its label: 1 gives agree and 2 gives refuse. Any other value, for
     * example 0 passed to updateRequestImg, gives face_lock_pass.
     */
    private int getStatusTextRes(int status) {
        switch (status) {
            case 1:
                return R.string.face_lock_agree;
            case 2:
                return R.string.face_lock_refuse;
            default:
                return R.string.face_lock_pass;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_face_lock;
    }
}
