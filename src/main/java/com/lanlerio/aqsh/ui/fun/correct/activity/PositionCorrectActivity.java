/*
 * Manages the location corrections of one device position. onCreate reads the DevicePosition from
 * the "PARAM" extra and, when it is absent, shows a toast and finishes. Otherwise it passes the
 * device id to the presenter's showCorrectError, and passes the device's did, didId and the
 * current user id to onCorrectDeleted. showCorrectList puts the first two entries in two fixed
 * rows and the rest in a RecyclerView. Tapping a fixed row, a listed row or the add button opens
 * the correction screen with a slot number, and any activity result calls showCorrectError again
 * to reload.
 */
package com.lanlerio.aqsh.ui.fun.correct.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.CorrectEntry;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.aqsh.module.fun.correct.presenter.PositionCorrectListPresenter;
import com.lanlerio.aqsh.correct.view.CorrectDeleteView;
import com.lanlerio.aqsh.correct.view.CorrectListView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点纠错 (管理页面.
 *
 */
@Router("locationCorrect")
public class PositionCorrectActivity extends BaseActivity<CorrectDeleteView> implements CorrectListView, View.OnClickListener {

    protected TextView tvType1;
    protected TextView tvType2;
    protected TextView tvStatus1;
    protected TextView tvStatus2;
    protected View addCustomView;
    protected RecyclerView recyclerView;
    protected View commonlyLayout;

    /**
     * Every status label shares these two drawables. onCreate sets their bounds because
     * setCompoundDrawables draws a drawable only within the bounds already set on it.
     */
    private Drawable settedIcon;
    private Drawable arrowIcon;

    private BaseQuickAdapter<CorrectEntry, BaseViewHolder> adapter;

    private DevicePosition devicePosition;
    /**
     * This same list instance backs the adapter, so showCorrectList changes it in place and then
     * notifies the adapter rather than replacing the list.
     */
    private List<CorrectEntry> entries = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.act_correct_mistake;
    }

    @Override
    protected void initViews() {
        super.initViews();

        tvType1 = (TextView) findViewById(R.id.tv_type_1);
        tvType2 = (TextView) findViewById(R.id.tv_type_2);

        tvStatus1 = (TextView) findViewById(R.id.tv_statue_1);
        tvStatus2 = (TextView) findViewById(R.id.tv_statue_2);

        addCustomView = findViewById(R.id.tv_add_custom);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        commonlyLayout = findViewById(R.id.rl_add_commonly);

        findViewById(R.id.tv_add_custom).setOnClickListener(this);
        findViewById(R.id.rl_home).setOnClickListener(this);
        findViewById(R.id.rl_school).setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarTitle(R.string.correct_position_title);

        settedIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_correct_setting, getTheme());
        arrowIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_right2, getTheme());

        if (settedIcon != null) {
            settedIcon.setBounds(0, 0, settedIcon.getIntrinsicWidth(), settedIcon.getIntrinsicHeight());
        }

        if (arrowIcon != null) {
            arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth(), arrowIcon.getIntrinsicHeight());
        }

        Intent intent = getIntent();
        // A missing extra ends the screen, but finish() does not stop onCreate, so the adapter
        // setup below still runs.
        devicePosition = (DevicePosition) intent.getSerializableExtra("PARAM");
        if (devicePosition == null) {
            showShortToast(R.string.correct_no_position);
            finish();
        } else {
            mAction.showCorrectError(devicePosition.did);

            // The device is looked up by the position's did to get the didId that onCorrectDeleted
            // needs.
            Device device = getApp().findDevice(devicePosition.did);
            mAction.onCorrectDeleted(device.did, device.didId, getApp().getCurrentUser().getUserId());
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<CorrectEntry, BaseViewHolder>(R.layout.item_add_commonly, entries) {
            @Override
            protected void m(BaseViewHolder helper, CorrectEntry item) {
                helper.c(R.id.rl_root);
                helper.x(R.id.tv_type, item.name);
                TextView tvStatue = (TextView) helper.j(R.id.tv_statue);
                setStatusView(tvStatue, item.status);
            }
        };
        recyclerView.setAdapter(adapter);

        adapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter quickAdapter, View view, int i) {
                if (view.getId() == R.id.rl_root) {
                    if (i >= 0 && i < entries.size()) {
                        openCorrect(devicePosition, entries.get(i).num);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Status 1 shows the set text with the settings icon on the left, and every other value shows
     * the not-set text. Both keep the arrow on the right with an 8 dp gap between text and icons.
     */
    private void setStatusView(TextView textView, int status) {
        int type;

        if (status == 1) {
            type = R.string.correct_setted;
            textView.setCompoundDrawables(settedIcon, null, arrowIcon, null);
        } else {
            type = R.string.correct_no_settting;
            textView.setCompoundDrawables(null, null, arrowIcon, null);
        }

        textView.setText(type);
        textView.setCompoundDrawablePadding(ScreenUtils.dp2px(getContext(), 8.0F));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mAction.showCorrectError(devicePosition.did);
    }

    /**
     * The position goes as "PARAM" and the slot number as "PARAM2", and nothing opens when there
     * is no position. Request code 100 is passed, but onActivityResult does not check it.
     */
    private void openCorrect(DevicePosition devicePosition, int num) {
        if (devicePosition != null) {
            Intent intent = Routers.resolve(getContext(), "SecurityGuard://correct");
            intent.putExtra("PARAM", devicePosition);
            intent.putExtra("PARAM2", num);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_add_custom) {
            openCorrect(devicePosition, entries.size() + 3);
        } else if (id == R.id.rl_home) {
            openCorrect(devicePosition, 1);
        } else if (id == R.id.rl_school) {
            openCorrect(devicePosition, 2);
        }
    }

    @Override
    public void showCorrectList(List<CorrectEntry> list) {
        entries.clear();

        if (list == null || list.isEmpty()) {
            return;
        }

        // The first two entries fill the fixed home and school rows, and every entry from index 2
        // on goes into the recycler list.
        CorrectEntry entry1 = list.get(0);
        CorrectEntry entry2 = list.get(1);

        setStatusView(tvStatus1, entry1.status);
        setStatusView(tvStatus2, entry2.status);

        tvType1.setText(entry1.name);
        tvType2.setText(entry2.name);

        // At five or more entries (two fixed plus three custom) the add button is hidden; with
        // fewer it is shown.
        if (list.size() >= 5) {
            addCustomView.setVisibility(View.GONE);
        } else {
            addCustomView.setVisibility(View.VISIBLE);
        }

        if (list.size() > 2) {
            commonlyLayout.setVisibility(View.VISIBLE);
            entries.addAll(list.subList(2, list.size()));
            adapter.notifyDataSetChanged();
        } else {
            commonlyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public CorrectDeleteView getAction() {
        return new PositionCorrectListPresenter(this);
    }
}
