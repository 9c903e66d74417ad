/*
 * Builds the Google Maps info window for trail markers, filling one reused layout from the record
 * map that the data source returns. The marker title must hold a numeric record id, and the
 * snippet must be non-null. If either is missing, there is no data source, or no record is found,
 * getInfoWindow returns null; getInfoContents also returns null, so the map uses its default
 * window. Fields missing from the record are blanked or hidden, so values from a previously shown
 * marker do not leak into the reused view.
 */
package com.lanlerio.aqsh.trail.infowindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lanlerio.aqsh.device.rules.LocationIconResources;
import com.lanlerio.dawoodwatches.R;

import java.util.Map;

public class TrailInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    public interface TrailDataSource {

        /**
         * 获取当前选中的轨迹地图信息
         * @param recordId
         * @return
         */
        Map<String, Object> getTrailData(Long recordId);
    }

    private Context context;
    /**
     * Inflated once and reused for every marker; its tag holds the InfoWindowHolder.
     */
    private View infoWindowView;
    private TrailDataSource dataSource;

    public TrailInfoWindowAdapter(Context context, TrailDataSource dataSource){
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if(infoWindowView != null){
            // Detaches the view from any parent it was attached to before returning it again.
            if(infoWindowView.getParent() != null){
                ((ViewGroup)infoWindowView.getParent()).removeView(infoWindowView);
            }
        } else {
            infoWindowView = LayoutInflater.from(context).inflate(R.layout.layout_trail_info_window, null);
            InfoWindowHolder h = new InfoWindowHolder(infoWindowView);
            infoWindowView.setTag(h);
        }

        if(dataSource == null || marker.getTitle() == null || marker.getSnippet() == null){
            return null;
        }

        // Throws NumberFormatException if the title is not a whole number.
        Long recordId = Long.parseLong(marker.getTitle());
        Map<String, Object> recordData = dataSource.getTrailData(recordId);

        if(recordData == null){
            return null;
        }

        InfoWindowHolder h = (InfoWindowHolder) infoWindowView.getTag();
        // 数据类型按钮
        int dataType = (int) recordData.get("datatype");
        // The "datatype" value is unboxed as an Integer and used as the key for the icon resource.
        h.dataTypeButton.setBackgroundResource(LocationIconResources.infoWindowIcons.get(dataType));
        // 昵称
        h.nicknameText.setText(recordData.get("nickname").toString());

        // 日期 时间
        String date = recordData.get("positiondate").toString();
        // Characters 0 to 9 become the date and 11 to 18 the time, so the string needs at least 19
        // characters.
        h.dateText.setText(date.substring(0, 10));
        h.timeText.setText(date.substring(11, 19));

        // 地址
        if(recordData.get("address") == null){
            // Set to empty rather than skipped, so a reused view does not keep the previous
            // marker's address.
            h.addressText.setText("");
        } else {
            h.addressText.setText(recordData.get("address").toString());
        }

        // 停留时长
        if(recordData.get("STILL_TIME") != null){
            // The stay time shows only when STILL_TIME is present and is hidden otherwise, which
            // also clears any earlier value.
            h.stayTimeText.setText(recordData.get("STILL_TIME").toString());
            h.stayTimeText.setVisibility(View.VISIBLE);
        } else {
            h.stayTimeText.setVisibility(View.GONE);
        }

        return infoWindowView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Caches the view lookups so each marker only reassigns text and backgrounds.
     */
    class InfoWindowHolder {
        AppCompatTextView addressText;
        AppCompatImageButton dataTypeButton;
        AppCompatTextView dateText;
        AppCompatTextView timeText;
        AppCompatTextView nicknameText;
        AppCompatTextView stayTimeText;

        InfoWindowHolder(View infoWindowView){
            addressText = infoWindowView.findViewById(R.id.info_window_address);
            dataTypeButton = infoWindowView.findViewById(R.id.info_window_data_type);
            dateText = infoWindowView.findViewById(R.id.info_window_date);
            timeText = infoWindowView.findViewById(R.id.info_window_time);
            nicknameText = infoWindowView.findViewById(R.id.info_window_nickname);
            stayTimeText = infoWindowView.findViewById(R.id.info_window_stay_time);
        }
    }
}
