/*
 * Shows a device's family members as a four-column grid and lets the user clear that device's chat
 * records. newInstance sets the Device and ChatDataListener directly on the fragment, and every
 * later use checks the device for null. Each time the page becomes visible it asks the presenter
 * to load members, and the presenter calls back showFamilyMembers, which refills the list the
 * adapter reads. The clear button opens a confirmation dialog, and the presenter reports the
 * outcome through onClearFinished, which is forwarded to the listener. The registration code is
 * queried once per view creation and arrives through setRegCode.
 */
package com.lanlerio.aqsh.ui.fun.chat.familymember;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseStatusFragment;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.ChatDataListener;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.dawoodwatches.R;
import app.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class FamilyGroupFragment extends BaseStatusFragment<FamilyMemberAction> implements FamilyMemberView, View.OnClickListener {

    /**
     * Not stored in the arguments Bundle, so a fragment rebuilt by the platform has it null.
     */
    private Device device;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<FamilyMemberEntry, BaseViewHolder> adapter;
    /**
     * Final and handed to the adapter once, so showFamilyMembers must change it in place rather
     * than replace it.
     */
    private final List<FamilyMemberEntry> familyMembers = new ArrayList<>();
    private ChatDataListener listener;
    /**
     * Empty until queryRegCode answers, then the returned code, the device did, or null on
     * failure.
     */
    private String regCode = "";

    public static FamilyGroupFragment newInstance(Device device, ChatDataListener listener) {
        FamilyGroupFragment fragment = new FamilyGroupFragment();
        fragment.device = device;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public String getTitleText() {
        // Without a device the title is still formatted, with an empty nickname.
        if (device != null) {
            return getString(R.string.chat_family_info, device.nickname);
        }
        return getString(R.string.chat_family_info, "");
    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // recyclerView must be assigned first, because setupAdapter binds the adapter to it.
        setupAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void dispatchVisible() {
        super.dispatchVisible();
        if (device != null) {
            action.loadFamilyInfo(getApp().getCurrentUser().userId, device.did);
        }
    }

    @Override
    public void setRegCode(String regCode) {
        this.regCode = regCode;
    }

    public void setupAdapter() {
        adapter = new BaseQuickAdapter<FamilyMemberEntry, BaseViewHolder>(R.layout.item_chat_family, familyMembers) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, FamilyMemberEntry customContactEntry) {
                ImageView img = (ImageView) baseViewHolder.getView(com.bytedance.R.id.icon);
                if (customContactEntry.inviteMember == 0 && customContactEntry.deleteMember == 0) {
                    baseViewHolder.setText(com.lanlerio.dawoodwatches.R.id.label, customContactEntry.rolename);
                    // A null path loads nothing, so the placeholder or error image stays. The
                    // cache key combines user_id and upload_time, and the request carries the API
                    // cookie.
                    ImageLoader.getInstance().newBuilder(FamilyGroupFragment.this.getContext())
                            .load(customContactEntry.path == null ? null : ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), getApp().getCurrentDevice().did, customContactEntry.path))
                            .cacheKey((customContactEntry.user_id + customContactEntry.upload_time) + "")
                            .headers(ImageLoader.HeadersBuilder.create().withCookie(ApiClient.getCookieString()))
                            .asCircle(true)
                            .placeholder(2131231581)
                            .error(2131231581)
                            .into(img);
                } else if (customContactEntry.inviteMember == 1) {
                    baseViewHolder.addOnClickListener(com.lanlerio.dawoodwatches.R.id.root_device);
                    baseViewHolder.setText(com.lanlerio.dawoodwatches.R.id.label, getString(R.string.chat_invite_member));
                    img.setImageResource(R.drawable.ic_invite_member);
                } else if (customContactEntry.deleteMember == 1) {
                    baseViewHolder.addOnClickListener(com.lanlerio.dawoodwatches.R.id.root_device);
                    baseViewHolder.setText(com.lanlerio.dawoodwatches.R.id.label, getString(R.string.chat_delete_member));
                    img.setImageResource(R.drawable.ic_delete_member);
                }
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        adapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Of the clickable tiles, only the delete tile opens the account/familyMember
                // page, with the device did as PARAM. Invite clicks pass through and do nothing
                // here.
                if (view.getId() == R.id.root_device) {
                    if (device != null && familyMembers.get(i).inviteMember != 1 && familyMembers.get(i).deleteMember == 1) {
                        open(AppUriBuilder.create().setPath("account/familyMember").addParam("PARAM", device.did).build());
                    }
                }
                return false;
            }
        });
    }

    @Override
    public FamilyMemberAction getAction() {
        // The fragment passes itself as the view, so the presenter's results return to the methods
        // below.
        return new FamilyMemberPresenter(this);
    }

    @Override
    public void onClearFinished() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    @Override
    public void showFamilyMembers(List<FamilyMemberEntry> data) {
        // A null list, sent after a network error, keeps the members already shown, but the grid
        // is still redrawn.
        if (data != null) {
            familyMembers.clear();
            familyMembers.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only btn_clear has this listener, so any click here is a clear request. Records are
        // cleared only after the user confirms.
        SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.chat_sure_clear_all_chat_record), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (device != null) {
                    action.clearChatRecord(device);
                }
            }
        });
        dialog.setTitle(getString(R.string.chat_clear_record));
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (device != null) {
            action.queryRegCode(getApp().getCurrentUser(), device);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_family;
    }
}
