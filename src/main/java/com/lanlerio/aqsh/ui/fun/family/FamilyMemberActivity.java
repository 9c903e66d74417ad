/*
 * Lists the family members bound to a device, with the manager first, and lets a manager unbind
 * other members. Loading goes through FamilyMemberManager. FamilyMemberPresenter listens for its
 * member events, hands lists over through setData and then triggers performAction. performAction
 * stops the refresh indicators and pushes the members into the adapter. Each delete button carries
 * its row position as a tag, which onClick reads back.
 */
package com.lanlerio.aqsh.ui.fun.family;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.family.manager.FamilyMemberManager;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

@Router(value = "account/familyMember", stringParams = "PARAM")
public class FamilyMemberActivity extends BaseRefreshActivity<FamilyMemberPresenter> implements FamilyMemberView,
        View.OnClickListener {

    private FamilyMemberAdapter adapter;

    /**
     * Replaced wholesale by setData; the adapter only receives a new list when performAction calls
     * replaceData.
     */
    private List<FamilyMemberEntry> members = new ArrayList<>();

    @Override
    public FamilyMemberAdapter getAdapter() {
        return adapter;
    }

    @Override
    public FamilyMemberPresenter getAction() {
        return new FamilyMemberPresenter(this);
    }

    @Override
    public void performAction() {
        super.performAction();
        if (getRefreshLayout() != null && getRefreshLayout().isRefreshing())
            getRefreshLayout().setRefreshing(false);
        if (getRefreshLayout() != null && getRefreshLayout().isLoadingMore()) {
            getRefreshLayout().setLoadingMore(false);
        }
        if (adapter != null) {
            if (members != null && !members.isEmpty()) {
                FamilyMemberEntry temp = members.get(0);
                if (temp != null) {
                    // Manager mode follows the first member's isMainManger flag, so delete buttons
                    // appear only when that entry carries it; an empty list turns manager mode
                    // off.
                    adapter.setManagerMode(temp.isMainManger);
                }
            } else {
                adapter.setManagerMode(false);
            }
            adapter.replaceData(members);
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return adapter = new FamilyMemberAdapter(this, members, getApp().getCurrentUser(), this);
    }

    @Override
    public String getEmptyText() {
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_del_family:
                // The tag is the row position set by the adapter when it binds the delete button.
                final int pos = (int) v.getTag();
                // Position 0, the manager row, and positions beyond the list are ignored; with
                // three members only positions 1 and 2 pass.
                if (pos < 1 || pos > members.size() - 1) {
                    break;
                }
                final FamilyMemberEntry member = members.get(pos);
                SgAlertDialog.newInstance(getString(R.string.family_unbind_account_device), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The outcome comes back as a member update event, which the presenter
                        // handles.
                        FamilyMemberManager.getInstance().deleteMember(member);
                    }
                }).show(getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.family_members);
        // Subscribes before the loads below, so the presenter is already listening when their
        // events arrive.
        mAction.subscribeMemberEvents();
        FamilyMemberManager.getInstance().loadFamilyInfo(getApp().getCurrentUser().userId, getApp().getCurrentDevice().did);
        mAction.loadMembers();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        mAction.loadMembers();
    }

    @Override
    public void setData(List<FamilyMemberEntry> members) {
        this.members = members;
    }

}
