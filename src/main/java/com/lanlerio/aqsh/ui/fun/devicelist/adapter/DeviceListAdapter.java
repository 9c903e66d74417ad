/*
 * Shows the bound devices as rows with avatar, nickname, did and an action button, in normal,
 * delete or edit mode. In edit mode each row shows a nickname EditText whose watcher writes every
 * change into a did-to-nickname map, which callers read through getNicknames. Each row's avatar
 * comes from the BabyInfo list when it has an entry for that did. Otherwise the BabyInfo is
 * fetched from the server and saved through BabyInfoDao; the image then comes from a local file or
 * a download. Because these loads finish later, boundDids records which did each icon view is
 * showing, and callbacks draw only while that binding still holds. Button taps go to
 * DeviceActionListener and row taps to DeviceClickListener.
 */
package com.lanlerio.aqsh.ui.fun.devicelist.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.event.SimpleTextWatcher;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.ViewClickUtils;
import com.lanlerio.aqsh.utils.glide.GlideRoundTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceListHolder> {

    private final String TAG = "DeviceListAdapter";

    private Context context;
    private List<Device> devices;

    private List<BabyInfo> babyInfos;
    /**
     * Seeded from every device in the constructor, written by NicknameWatcher in edit mode,
     * cleared when edit mode is turned off and refilled row by row on the next bind. getNicknames
     * hands out this same map.
     */
    private final Map<String, String> nicknames;

    /**
     * Maps each head image view to the did of the row it is currently bound to.
     */
    private final Map<ImageView, String> boundDids = new HashMap<>();


    private DeviceActionListener listener;

    private DeviceClickListener clickListener;

    /**
     * The row whose did equals this device's did gets the checked button outside delete mode.
     * Binding in normal mode reads its did, so it must be set.
     */
    private Device currentDevice;
    private boolean deleteMode = false;
    private boolean editMode = false;


    public DeviceListAdapter(Context context, Device currentDevice, List<Device> devices, List<BabyInfo> babyInfos, DeviceActionListener listener, DeviceClickListener clickListener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
        this.clickListener = clickListener;
        this.babyInfos = babyInfos;
        this.currentDevice = currentDevice;


        // Devices that share a did leave only the last one's nickname in the map.
        nicknames = new HashMap<>(devices.size());
        for (Device device : devices) {
            nicknames.put(device.did, device.nickname);
        }
    }

    /**
     * Writes the downloaded bytes to a new file under <app head-image dir>/<did>/<current millis>,
     * so each download gets its own file. On success it records that path in babyInfo.local, draws
     * it if the view still shows this did, and saves the BabyInfo so later binds use the local
     * file.
     */
    private void loadHeadImageFromNet(BabyInfo babyInfo, final ImageView imageView) {
        ApiClient.downloadBody(babyInfo.getDid(), babyInfo.path)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody body) {
                        String sdcardPath = StorageUtils.getAppDirectory(context, "DEVICE_HEADIMG_DIR_KEY") + "/" + babyInfo.getDid() + "/" + System.currentTimeMillis();
                        try {
                            boolean success = StorageUtils.writeBytesToFile(body.bytes(), sdcardPath);


                            if (success) {
                                LogHelper.print("-----------下载图片成功------------");
                                babyInfo.local = sdcardPath;
                                if (isBoundTo(imageView, babyInfo.getDid())) {
                                    displayHeadImage(sdcardPath, imageView);
                                }
                                BabyInfoDao babyInfoDao = new BabyInfoDao();
                                babyInfoDao.save(babyInfo);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogHelper.print("---------下载失败--------" + e.getMessage());
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isBoundTo(imageView, babyInfo.getDid())) {
                            imageView.setImageResource(R.drawable.icon_device);
                        }
                        // A 404, detected in the error's text, is saved as the "not_in_server"
                        // marker in local. loadHeadImage then sends it to displayHeadImage instead
                        // of starting another download.
                        if (e.toString().contains("404 Not Found")) {
                            babyInfo.local = "not_in_server";
                            BabyInfoDao babyInfoDao = new BabyInfoDao();
                            babyInfoDao.save(babyInfo);
                        }
                    }
                });
    }

    /**
     * Linear scan that skips null entries and entries with an empty did, and returns the first
     * match or null.
     */
    private BabyInfo findBabyInfo(String did) {
        for (BabyInfo info : babyInfos) {
            if (info != null && !TextUtils.isEmpty(info.getDid())) {
                if (info.getDid().equals(did)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * A null did never counts as bound, and neither does a view whose last bind recorded a
     * different did.
     */
    private boolean isBoundTo(ImageView imageView, String did) {
        return did != null && did.equals(boundDids.get(imageView));
    }

    private void loadBabyInfoFromNet(Device device, ImageView icon) {
        if (device == null) {
            return;
        }
        ResponseToBabyInfoMapper resToBaby = new ResponseToBabyInfoMapper();
        resToBaby.device = device;

        BabyInfoSubscriber subscriber = new BabyInfoSubscriber();
        subscriber.target = icon;
        subscriber.did = device.getDid();

        // map sits upstream of subscribeOn, so the mapper, including its DAO writes, runs on the
        // io scheduler. The subscriber gets its result on the main thread.
        ApiClient.getBabyInfo(device.didId, device.did)
                .map(resToBaby)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    class ResponseToBabyInfoMapper implements Func1<FindBabyInfoResponse, BabyInfo> {

        Device device;

        @Override
        public BabyInfo call(FindBabyInfoResponse findBabyInfoReponse) {
            if (findBabyInfoReponse.status == 1) {
                BabyInfo babyinfoInfomation = findBabyInfoReponse.data.get(0).parseBabyInfo();
                babyinfoInfomation.setDid(device.did);
                saveBabyInfo(babyinfoInfomation);
                AQSHApplication.getInstance().reloadBabyInfos();
                return babyinfoInfomation;
            }
            // 儿童信息不存在，使用本地数据
            return new BabyInfoDao().findInfoByDid(device.did);
        }

        private void saveBabyInfo(BabyInfo babyInfo) {
            if (babyInfo != null) {
                BabyInfoDao setAction = new BabyInfoDao();
                setAction.save(babyInfo);
            }
        }
    }

    /**
     * Captures the did and view at request time and draws nothing if the view has since been bound
     * to another did.
     */
    class BabyInfoSubscriber extends BaseSubscriber<BabyInfo> {

        ImageView target;

        String did;

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogHelper.print(TAG + e.getMessage());
            if (isBoundTo(target, did)) {
                target.setImageResource(R.drawable.icon_device);
            }

        }

        @Override
        public void onNext(BabyInfo babyInfo) {
            super.onNext(babyInfo);
            if (!isBoundTo(target, did)) {
                return;
            }
            if (babyInfo != null) {
                loadHeadImage(babyInfo, target);
            } else {
                LogHelper.print("DeviceListAdapter loadBayInfoFormNet BabyInfo is null");
                target.setImageResource(R.drawable.icon_device);
            }
        }
    }

    /**
     * Resolution order: a local path that is the "not_in_server" marker or an existing file is
     * shown directly. Failing that, a path plus did triggers a download. Anything else gets
     * icon_device. For example, if local names a deleted file but path is set, the image is
     * downloaded again.
     */
    private void loadHeadImage(BabyInfo babyInfo, ImageView icon) {
        if (babyInfo != null) {

            if (!TextUtils.isEmpty(babyInfo.local) && ("not_in_server".equals(babyInfo.local) || new File(babyInfo.local).exists())) {
                displayHeadImage(babyInfo.local, icon);
            } else if (!TextUtils.isEmpty(babyInfo.path) && !TextUtils.isEmpty(babyInfo.getDid())) {
                LogHelper.info("babyinfo.local=null");
                loadHeadImageFromNet(babyInfo, icon);
            } else {
                icon.setImageResource(R.drawable.icon_device);
            }
        } else {
            icon.setImageResource(R.drawable.icon_device);
        }
    }

    private void displayHeadImage(String path, ImageView icon) {
        GlideImageLoader.loadImage(context, path, icon, new GlideRoundTransform(context, 21), R.drawable.icon_device, R.drawable.icon_device);
    }


    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * @return did->nickname
     */
    public Map<String, String> getNicknames() {
        return nicknames;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onBindViewHolder(DeviceListHolder holder, int position) {

        final Device device = devices.get(position);
        // Resets the recycled icon at once, so it doesn't show the previous row's avatar while
        // this row's avatar loads.
        holder.iconView.setImageResource(R.drawable.icon_device);

        // The watcher from the view's previous binding is removed first. Otherwise the setText
        // below would fire it and store this row's text under the old row's did.
        if (holder.nicknameEdit.getTag() != null && holder.nicknameEdit.getTag() instanceof TextWatcher) {
            holder.nicknameEdit.removeTextChangedListener(((TextWatcher) holder.nicknameEdit.getTag()));
        }
        // In edit mode an edited value for this did takes priority over the stored nickname; if
        // there is none, the stored nickname is put into the map as the starting value.
        if (editMode && nicknames.containsKey(device.did)) {
            holder.nicknameEdit.setText(nicknames.get(device.did));
        } else {
            holder.nicknameEdit.setText(device.nickname);
            if (editMode) {
                nicknames.put(device.did, device.nickname);
            } else {
                holder.nicknameEdit.setError(null);
            }
        }
        // The new watcher is attached after setText, so filling the field does not run validation
        // or write to the map.
        NicknameWatcher watcher = new NicknameWatcher(device.did, holder.nicknameEdit);
        holder.nicknameEdit.setTag(watcher);
        holder.nicknameEdit.addTextChangedListener(watcher);

        holder.didText.setText(device.did);

        // Delete mode shows unbind on red for every row. Otherwise the current device gets a
        // light-green button with the check icon, and the other rows show switch on green.
        if (deleteMode) {
            holder.functionButton.setText(R.string.unbind);
            holder.functionButton.setBackgroundResource(R.drawable.shape_red);
        } else {
            if (currentDevice.did.equals(devices.get(position).did)) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The image span covers the whole appended text, so the button shows only the
                // checked-device icon.
                builder.append("dq");
                ImageSpan imageSpan = new ImageSpan(context, R.drawable.icon_device_checked);
                builder.setSpan(imageSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                holder.functionButton.setText(builder);
                holder.functionButton.setEnabled(false);
                holder.functionButton.setBackgroundResource(R.drawable.shape_light_green);
            } else {
                holder.functionButton.setText(R.string.home_switch);
                holder.functionButton.setBackgroundResource(R.drawable.shape_green);
            }
        }

        holder.functionButton.setEnabled(!editMode);

        if (editMode) {
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.functionButton.setVisibility(View.GONE);
            holder.nicknameAndDidLayout.setVisibility(View.GONE);
        } else {
            holder.editLayout.setVisibility(View.GONE);
            holder.functionButton.setVisibility(View.VISIBLE);
            holder.nicknameAndDidLayout.setVisibility(View.VISIBLE);
            holder.nicknameText.setText(device.nickname);
            holder.didLabelText.setText(device.did);
        }



        ViewClickUtils.setClickListener(holder.functionButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read when the button is tapped, not when the row is bound,
                    // so it matches the row's place in the adapter at that moment.
                    listener.onItemAction(holder.getAdapterPosition(), device);
                }
            }
        });

        // Only rows whose layout has the device_list_adapter_ll view get a row-tap listener.
        if (holder.listItemLayout != null) {
            holder.listItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(device);
                    }
                }
            });
        }

        // Recorded before any load starts, so async callbacks from an earlier binding of this view
        // fail isBoundTo.
        boundDids.put(holder.iconView, device.getDid());
        BabyInfo babyInfo = findBabyInfo(device.getDid());

        // A device with no entry in babyInfos starts a server request on every bind.
        if (babyInfo != null) {
            loadHeadImage(babyInfo, holder.iconView);
        } else {
            loadBabyInfoFromNet(device, holder.iconView);
        }
    }

    @Override
    public DeviceListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_device_list_item, parent, false);
        return new DeviceListHolder(view);
    }

    @Override
    public void onViewRecycled(DeviceListHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setCurrentDevice(Device currentDevice) {
        this.currentDevice = currentDevice;
    }

    /**
     * Turning delete mode on first turns edit mode off. The listener is told about the new state
     * before the flag is stored. Neither this nor setEditMode refreshes the rows, so the caller
     * must notify the adapter.
     */
    public void setDeleteMode(boolean deleteMode) {
        if (deleteMode) {
            if (editMode) {
                setEditMode(false);
            }
        }
        if (listener != null) {
            listener.onDeleteStateChanged(deleteMode);
        }
        this.deleteMode = deleteMode;
    }

    public void setEditMode(boolean editMode) {
        if (editMode) {
            if (deleteMode) {
                setDeleteMode(false);
            }
        }
        if (listener != null) {
            listener.onEditStateChanged(editMode);
        }
        // Leaving edit mode throws away all unsaved nickname edits, so callers must read
        // getNicknames before turning edit mode off.
        if (!editMode) {
            nicknames.clear();
        }
        this.editMode = editMode;
    }

    /**
     * Bound to one row's did. Every change made in edit mode is stored in nicknames, valid or not,
     * and the field's error is set from the checks below.
     */
    private class NicknameWatcher extends SimpleTextWatcher {
        public NicknameWatcher(String did, EditText edit) {
            this.did = did;
            this.editText = edit;
        }

        public String did;
        public EditText editText;


        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            LogHelper.print("-----------------afterTextChanged: " + s + ", device: " + did);
            int select = editText.getSelectionStart();
            if (editMode) {
                String nickname = s.toString();
                nicknames.put(did, nickname);

                // Checks run in order: empty, then length outside 2 to 30, then a leading or
                // trailing space. For example, "a" fails the length check and " ab" fails the
                // space check.
                if (TextUtils.isEmpty(nickname)) {
                    editText.setError(context.getString(R.string.no_empty));
                } else if (nickname.length() > 30 || nickname.length() < 2) {
                    editText.setError(context.getString(R.string.device_nickname_hint));
                } else if (" ".equals(nickname.substring(0, 1)) || " ".equals(nickname.substring(nickname.length() - 1))) {
                    editText.setError(context.getString(R.string.no_space_trim));
                } else {
                    editText.setError(null);
                }
            } else {
                editText.setError(null);
            }
            editText.setSelection(select);
        }
    }

    public class DeviceListHolder extends RecyclerView.ViewHolder {

        ImageView iconView;

        EditText nicknameEdit;

        TextView didText;

        TextView functionButton;

        View editLayout;

        View nicknameAndDidLayout;

        TextView nicknameText;

        TextView didLabelText;

        View listItemLayout;

        public DeviceListHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(com.bytedance.R.id.icon);
            nicknameEdit = itemView.findViewById(R.id.nickname);
            didText = itemView.findViewById(R.id.did);
            functionButton = itemView.findViewById(R.id.function);
            editLayout = itemView.findViewById(R.id.ll_edit);
            nicknameAndDidLayout = itemView.findViewById(R.id.ll_nickname_and_did);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
            didLabelText = itemView.findViewById(R.id.tv_did);
            listItemLayout = itemView.findViewById(R.id.device_list_adapter_ll);


            // Caps typed nicknames at 30 characters, the same upper bound NicknameWatcher checks.
            nicknameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        }

    }

    /**
     * onItemAction is fired by the row's action button. The two state callbacks come from
     * setEditMode and setDeleteMode before the stored flag changes.
     */
    public interface DeviceActionListener {
        void onItemAction(int position, Device device);

        void onEditStateChanged(boolean editState);

        void onDeleteStateChanged(boolean deleteState);
    }

    public interface DeviceClickListener {
        void onItemClick(Device device);
    }
}
