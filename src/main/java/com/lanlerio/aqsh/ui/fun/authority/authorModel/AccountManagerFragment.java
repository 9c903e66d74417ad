/*
 * A dialog that steps through a queue of pending authorization requests and always shows the first
 * entry of its own copy of the list. Clicking allow or refuse hands that first entry to
 * AccountManagerPresenter. When the presenter reports success through modifySuccessed, the entry
 * is dropped and the dialog either redraws for the next entry or closes once the list is empty.
 * Cancel drops the first entry without any server call and opens a fresh dialog for the entries
 * that remain.
 */
package com.lanlerio.aqsh.ui.fun.authority.authorModel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseDialogFragment;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;

public class AccountManagerFragment extends BaseDialogFragment<AccountManagerPresenter> implements View.OnClickListener,AccountManagerView {
    /**
     * This queue belongs to the dialog: index 0 is the request on screen, and the list size feeds
     * the count label.
     */
    private final List<UserDeviceInfo> infos=new ArrayList<>();
    private ImageView mIvHeadImg;
    private TextView mTvBindDevice,mTvName,mTvCount,mTvDevice,mTvRelation;

    /**
     * The entries are copied, so later changes to the caller's list don't reach this dialog; a
     * null list gives an empty queue, which refreshUI ignores.
     */
    public static AccountManagerFragment newInstance(List<UserDeviceInfo> infoList) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        if(infoList!=null)
            fragment.infos.addAll(infoList);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_frag_account_manage;
    }

    /**
     * Only infos.get(0) is drawn. An empty queue returns before any view is touched, and the views
     * must be bound in onViewCreated before the first call.
     */
    private void refreshUI(){
        if(infos==null||infos.size()==0) return;
        UserDeviceInfo info=infos.get(0);
        Device device=getApp().getDeviceByDid(info.did);
        mTvBindDevice.setText(getString(R.string.authority_request_nickname,device!=null?device.nickname:null));
        String url=null;
        if(info.path!=null){
            // The URL is built from the base URL, the current device's did and the stored path;
            // when path is null the loader gets a null url, with the default head image set as
            // both placeholder and error resource.
            url=ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), getApp().getCurrentDevice().did, info.path);
        }
        ImageLoader.getInstance().newBuilder(getContext())
                .setUrl(url)
                .setSignature(info.user_id+""+(info.upload_time==null?"":info.upload_time))
                .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                .setErrorRes(R.drawable.ic_account_manager_headimg_default)
                .setPlaceholder(R.drawable.ic_account_manager_headimg_default)
                .into(mIvHeadImg);
        mTvName.setText(info.login_name);
        mTvCount.setText(getString(R.string.authority_applys_count, infos.size()));
        mTvDevice.setText(getString(R.string.authority_request_nickname1 ,info.guardian));
        mTvRelation.setText(getString(R.string.authority_family_role,info.rolename));
    }

    @Override
    public void modifySuccessed(UserDeviceInfo info) {
        // info is the same object onClick took from infos.get(0), so this removes exactly that
        // entry.
        infos.remove(info);
        if(infos.isEmpty())
            dismiss();
        else
            refreshUI();
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the queue has emptied close the dialog instead of reaching the
        // presenter.
        if(infos.isEmpty()){
            dismiss();
            LogHelper.info("---------授权列表为空--------");
            return;
        }
        UserDeviceInfo info=infos.get(0);
        if(v.getId()==R.id.btn_refuse){
            LogHelper.info("---------拒绝授权--------");
            mAction.refuse(info);
        }else if(v.getId()==R.id.btn_allow){
            LogHelper.info("---------允许授权--------");
            mAction.allow(info);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvBindDevice=view.findViewById(R.id.tv_bind_device);
        mIvHeadImg=view.findViewById(R.id.head_img);
        mTvName=view.findViewById(R.id.tv_account);
        mTvCount=view.findViewById(R.id.tv_count);
        mTvDevice=view.findViewById(R.id.tv_device);
        mTvRelation=view.findViewById(R.id.tv_relation);
        View cancelRequest=view.findViewById(com.jph.takephoto.R.id.btn_cancel);
        View cancelAuth=view.findViewById(R.id.btn_refuse);
        View authority=view.findViewById(R.id.btn_allow);
        cancelAuth.setOnClickListener(this);
        authority.setOnClickListener(this);
        cancelAuth.setSelected(true);
        // Cancel removes the first entry locally, opens a new dialog seeded with the remaining
        // entries and then dismisses this one; if that entry was the only one, nothing new is
        // shown.
        cancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!infos.isEmpty()){
                    infos.remove(0);
                    if(!infos.isEmpty())
                        newInstance(infos).show(getFragmentManager(),null);
                }
                dismiss();
            }
        });
        refreshUI();
    }

    @Override
    public AccountManagerPresenter getAction() {
        return new AccountManagerPresenter(this);
    }
}
