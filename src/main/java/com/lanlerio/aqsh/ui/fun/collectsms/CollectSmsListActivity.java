/*
 * Shows the messages in the local SmsCollectListCache for the current device's did and merges
 * newer ones from the server into that cache. On create it lists what is kept, finds the latest
 * c_time and asks the presenter for messages after it; showSmsList saves the unseen ones and
 * reloads. Every change, whether new data, a deletion or a mode change, ends by rereading the
 * cache through showKeptMessages, so the cache is the only source of the list.
 */
package com.lanlerio.aqsh.ui.fun.collectsms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.advertise.SmsCollectListCache;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.CollectSmsListDataEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.collectsms.action.CollectSmsPresenter;
import com.lanlerio.aqsh.ui.fun.collectsms.view.CollectSmsView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The messages collected from the current device's watch. They are kept on the phone
 * (t_collect_sms_list): each visit asks the server for the ones after the newest kept message. In
 * edit mode kept messages can be selected and deleted; the bottom button turns collection off
 * (open 2).
 */
@Router("collect_sms_list")
public class CollectSmsListActivity extends BaseActivity<CollectSmsPresenter> implements CollectSmsView, View.OnClickListener {

    /**
     * The adapter holds this same list, so it is only changed in place.
     */
    private final List<CollectSmsListDataEntry> messages = new ArrayList<>();
    /**
     * Built in initViews over messages; convert reads editMode, so a mode change needs a full
     * notifyDataSetChanged.
     */
    private BaseQuickAdapter<CollectSmsListDataEntry, BaseViewHolder> adapter;
    /**
     * Decides whether row taps toggle selection and which bottom buttons show; changed only
     * through setEditMode, which also clears every selection.
     */
    private boolean editMode;
    private TextView editButton;
    private TextView selectAllButton;
    private View noDataView;
    private View closeButton;
    private View deleteButton;

    @Override
    public CollectSmsPresenter getAction() {
        return new CollectSmsPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_collect_sms_list;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.collect_sms_home_title);
    }

    @Override
    protected void initViews() {
        super.initViews();
        editButton = (TextView) findViewById(R.id.tv_right);
        selectAllButton = (TextView) findViewById(R.id.tv_collect_sms_select_all);
        noDataView = findViewById(R.id.sms_not_data);
        closeButton = findViewById(R.id.collect_sms_close);
        deleteButton = findViewById(R.id.btn_collect_sms_delete);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        RecyclerView listView = (RecyclerView) findViewById(R.id.sms_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<CollectSmsListDataEntry, BaseViewHolder>(R.layout.item_collect_sms, messages) {
            @Override
            protected void convert(BaseViewHolder holder, CollectSmsListDataEntry item) {
                holder.z(R.id.cb_select, editMode);
                holder.setChecked(R.id.cb_select, item.isSelect);
                holder.setText(R.id.tv_sms_tel, item.tel);
                // c_time is the server's time; it is shown in the phone's time zone.
                holder.setText(R.id.tv_sms_time, DateUtils2.formatDateWithContextSafe("yyyy-MM-dd HH:mm",
                        DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", item.c_time)),
                        AQSHApplication.getInstance()));
                holder.setText(R.id.tv_sms_message, item.messageX);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Outside edit mode a tap does nothing; the bounds check guards against a position
                // outside messages.
                if (editMode && position >= 0 && position < messages.size()) {
                    CollectSmsListDataEntry entry = messages.get(position);
                    // Selection is stored on the entry itself, which delete reads when it walks
                    // messages.
                    entry.isSelect = !entry.isSelect;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setAdapter(adapter);
        setEditMode(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showKeptMessages uses adapter and noDataView, so initViews must already have run; the
        // kept list then gives the starting point for the request.
        showKeptMessages();
        // Asks only for what came after the newest kept message; null asks for all.
        String newest = null;
        for (CollectSmsListDataEntry entry : messages) {
            // The newest c_time is found by text comparison, which matches time order for this
            // fixed format: on the same day "10:05:00" is after "09:59:59" because '1' is greater
            // than '0'. Entries without a time are skipped.
            if (entry.c_time != null && (newest == null || entry.c_time.compareTo(newest) > 0)) {
                newest = entry.c_time;
            }
        }
        mAction.loadCollectSms(newest);
    }

    @Override
    public void showSmsList(List<CollectSmsListDataEntry> data) {
        // Null or empty data saves nothing but still reloads, so the kept list is shown either
        // way.
        if (data != null && !data.isEmpty()) {
            String did = getApp().getCurrentDevice().did;
            // kept is read once before the loop, so it holds only what was stored before this
            // reply.
            List<CollectSmsListDataEntry> kept = new SmsCollectListCache().findByDid(did);
            List<CollectSmsListDataEntry> added = new ArrayList<>();
            for (CollectSmsListDataEntry entry : data) {
                // A message already kept (same time, number and text) is not stored twice.
                boolean known = false;
                for (CollectSmsListDataEntry old : kept) {
                    if (equal(old.c_time, entry.c_time) && equal(old.tel, entry.tel) && equal(old.messageX, entry.messageX)) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    // did is set so that findByDid in showKeptMessages finds the entry again.
                    entry.did = did;
                    added.add(entry);
                }
            }
            // Only the new entries are saved; an empty list is passed when all of them were known.
            new SmsCollectListCache().saveAll(added);
        }
        showKeptMessages();
    }

    @Override
    public void onSettingUpdated() {
        showShortToast(R.string.send_successfully);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Entering and leaving edit mode both clear every selection.
                setEditMode(!editMode);
                break;
            case R.id.tv_collect_sms_select_all:
                // Selects all unless all are selected already, in which case it clears them.
                boolean allSelected = isAllSelected();
                for (CollectSmsListDataEntry entry : messages) {
                    entry.isSelect = !allSelected;
                }
                updateSelectAllText();
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_collect_sms_delete:
                // Selected entries are removed from the cache one by one, and the screen list is
                // then rebuilt from the cache rather than edited in place.
                SmsCollectListCache dao = new SmsCollectListCache();
                for (CollectSmsListDataEntry entry : messages) {
                    if (entry.isSelect) {
                        dao.delete(entry);
                    }
                }
                setEditMode(false);
                showKeptMessages();
                break;
            case R.id.collect_sms_close:
                // Turns collection off with setting 2; onSettingUpdated only shows a toast, so
                // this page stays open with its kept messages.
                mAction.updateSmsSetting(2);
                break;
        }
    }

    /**
     * Rereads the current device's entries from the cache; a null answer gives an empty list and
     * shows noDataView. The select-all label is updated last because it depends on the new
     * entries.
     */
    private void showKeptMessages() {
        messages.clear();
        List<CollectSmsListDataEntry> kept = new SmsCollectListCache().findByDid(getApp().getCurrentDevice().did);
        if (kept != null) {
            messages.addAll(kept);
        }
        // Newest first; c_time is "yyyy-MM-dd HH:mm:ss", which sorts as text.
        Collections.sort(messages, new Comparator<CollectSmsListDataEntry>() {
            @Override
            public int compare(CollectSmsListDataEntry o1, CollectSmsListDataEntry o2) {
                // Comparing o2 with o1 gives descending order. A null c_time becomes the text
                // "null", which sorts above any digit, so such entries come first.
                return String.valueOf(o2.c_time).compareTo(String.valueOf(o1.c_time));
            }
        });
        adapter.notifyDataSetChanged();
        noDataView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        updateSelectAllText();
    }

    /**
     * Called once from initViews, before anything is listed, so the page always starts outside
     * edit mode.
     */
    private void setEditMode(boolean edit) {
        editMode = edit;
        for (CollectSmsListDataEntry entry : messages) {
            entry.isSelect = false;
        }
        editButton.setText(edit ? R.string.cancel : R.string.collect_sms_edit);
        selectAllButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(edit ? View.GONE : View.VISIBLE);
        updateSelectAllText();
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty list never counts as all selected, so the button offers select-all there. With
     * three entries and two selected, the &= turns false at the unselected one and stays false.
     */
    private boolean isAllSelected() {
        boolean allSelected = !messages.isEmpty();
        for (CollectSmsListDataEntry entry : messages) {
            allSelected &= entry.isSelect;
        }
        return allSelected;
    }

    private void updateSelectAllText() {
        selectAllButton.setText(isAllSelected() ? R.string.collect_sms_cancel_all_select : R.string.collect_sms_all_select);
    }

    /**
     * Null-safe equality for the duplicate check: two nulls are equal, and a null and a text are
     * not.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
