/*
 * Shows a small popup list of devices, each row with an avatar and a nickname, highlighting the
 * current device and reporting the one tapped. Use create rather than the bare constructor,
 * because bindItem dereferences both the listener and currentDevice. The constructor builds the
 * view and the adapter, and the adapter calls back into bindItem for each row. bindItem loads the
 * avatar through ImageLoader and wires a click that notifies the listener and dismisses the popup.
 */
package app.ui.device.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;

import com.lanlerio.aqsh.adapter.ItemAdapter;
import com.lanlerio.aqsh.adapter.ItemBinder;
import com.lanlerio.aqsh.adapter.holder.ItemHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.common.divider.DividerItemDecoration;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备选择菜单
 */

public class DevicePopup extends PopupWindow implements ItemBinder{

    private SelectListener listener;
    /**
     * A copy of the caller's list. bindItem indexes this copy with adapter positions taken from
     * the caller's list, so that list should not change size after construction.
     */
    private final List<Device> devices = new ArrayList<>();
    private Context context;
    private Device currentDevice;
    
    /**
     * getApp supplies the avatar data for each row, and onDeviceSelected receives the tapped
     * device.
     */
    public interface SelectListener {
        void onDeviceSelected(Device device);

        AQSHApplication getApp();
    }

    public static DevicePopup create(Context context, List<Device> devices, Device currentDevice, SelectListener listener) {
        DevicePopup popup = new DevicePopup(context, devices);
        popup.listener = listener;
        popup.currentDevice = currentDevice;
        return popup;
    }

    public DevicePopup(Context context, List<Device> devices) {
        super(context);
        this.context = context;
        // A null list leaves the copy empty.
        if (devices != null) {
            this.devices.addAll(devices);
        }

        // Fixed size of 150 by 172 dp, converted to pixels for the current screen density.
        setWidth(ScreenUtils.dpToPx(context, 150));
        setHeight(ScreenUtils.dpToPx(context, 172));
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = LayoutInflater.from(context).inflate(R.layout.pop_title_bar_select_device, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        
        // RecyclerView
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Dividers are added only when there are at least two devices to separate.
        if (devices != null && devices.size() > 1) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        ItemAdapter<Device> selectDeviceAdapter = new ItemAdapter<>(context, devices, this, R.layout.pop_main_change_device);
        recyclerView.setAdapter(selectDeviceAdapter);
        
        setContentView(view);
        setOutsideTouchable(true);
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        final Device device = devices.get(position);
        AQSHApplication app = listener.getApp();
        BabyInfo info = app.getBabyInfoByDid(device.did);
        // Without baby info or an image path, the URL is null and the default head image is shown.
        // The signature joins the baby info id with upload_time, or is empty when there is no
        // info.
        ImageLoader.ImageOptions options = ImageLoader.getInstance().newBuilder(context)
                .setUrl(info != null && info.path != null ? ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), (device.did), info.path) : null)
                .setSignature((info != null ? info.getBabyInfoId() + (info.upload_time != null ? info.upload_time : "") : ""))
                .setHeaders(ImageLoader.HeadersBuilder.create()
                        .setCookie(ApiClient.getCookieString()))
                .setPlaceholder(R.drawable.ic_default_headimg)
                .setErrorRes(R.drawable.ic_default_headimg);
        options.into(holder.iconView);
        holder.labelView.setMaxLines(1);
        holder.labelView.setText(device.nickname);
        // Rows compare by did, so the current device is highlighted even when it is a different
        // instance from the list entry.
        if(device.did.equals(currentDevice.did)){
            holder.labelView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.libColorPrimary, context.getTheme()));
        }else{
            holder.labelView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textColorDefault, context.getTheme()));
        }
        if(holder.indicatorView != null){
            holder.indicatorView.setVisibility(View.GONE);
        }
        
        // The listener is optional here, but the popup is dismissed on every tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeviceSelected(device);
                }
                dismiss();
            }
        });
    }
}
