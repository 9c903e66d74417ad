/*
 * BaseRefreshActivity drives the page: it builds the adapter over logs and calls onRefresh and
 * onLoadMore, and CallLogPresenter answers through showCallLogs or onLoadFailed. loadCallLogs
 * takes the call_time to page back from, or null for the newest calls, and a flag saying whether
 * the result is appended.
 */
package com.lanlerio.aqsh.ui.fun.callLog;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.CallLogResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The watch's call log: incoming, outgoing and roaming calls, newest first. Pull down reloads the
 * newest calls, pull up appends earlier ones.
 */
@Router("call_log")
public class CallLogActivity extends BaseRefreshActivity<CallLogPresenter> implements CallLogView {

    /**
     * The adapter holds this same list, so it is only changed in place.
     */
    private final List<CallLogResponse.DataEntity> logs = new ArrayList<>();

    @Override
    public CallLogPresenter getAction() {
        return new CallLogPresenter(this);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.call_log);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new BaseQuickAdapter<CallLogResponse.DataEntity, BaseViewHolder>(R.layout.item_call_log, logs) {
            @Override
            protected void convert(BaseViewHolder holder, CallLogResponse.DataEntity item) {
                // Type 1 is incoming, 2 outgoing, 3 roaming.
                int icon;
                if (item.type == 2) {
                    icon = R.drawable.icon_interact_videocall_send;
                } else if (item.type == 1) {
                    icon = R.drawable.icon_interact_videocall_reciver;
                } else {
                    // Any type other than 1 or 2 ends up here and gets this icon.
                    icon = R.drawable.switchs_ic_call;
                }
                holder.setImageResource(R.id.iv_call_type, icon);
                holder.setText(R.id.tv_call_name, TextUtils.isEmpty(item.contact_name)
                        ? getString(R.string.call_log_unknown_name) : item.contact_name);
                holder.setText(R.id.tv_call_tel, item.tel);
                holder.setText(R.id.tv_call_time, item.call_time);
                // A call of 0 seconds was not connected.
                holder.setText(R.id.tv_call_duration, item.call_sec > 0
                        ? String.format(Locale.getDefault(), "%02d:%02d", item.call_sec / 60, item.call_sec % 60)
                        : getString(R.string.call_log_not_connected));
            }
        };
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.no_data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoadingDialog();
        // The first load starts from the newest calls and replaces the list.
        mAction.loadCallLogs(null, false);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        mAction.loadCallLogs(null, false);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // With nothing shown there is no oldest call_time to page from, so a pull up does a fresh
        // load instead.
        if (logs.isEmpty()) {
            mAction.loadCallLogs(null, false);
        } else {
            // The last entry is the oldest because the list is newest first, so its call_time
            // marks where earlier calls begin.
            mAction.loadCallLogs(logs.get(logs.size() - 1).call_time, true);
        }
    }

    @Override
    public void showCallLogs(List<CallLogResponse.DataEntity> entries, boolean more) {
        // A result that is not appended replaces the contents in place, so the adapter's reference
        // stays valid.
        if (!more) {
            logs.clear();
        }
        if (entries != null) {
            logs.addAll(entries);
        }
        // An empty page while appending means there are no earlier calls, shown as a toast; an
        // empty refresh just leaves the list empty.
        if (more && (entries == null || entries.isEmpty())) {
            showShortToast(R.string.no_more_tips);
        }
        // Both this method and onLoadFailed end in performAction, so success and failure both
        // finish through the base class.
        performAction();
    }

    @Override
    public void onLoadFailed() {
        performAction();
    }
}
