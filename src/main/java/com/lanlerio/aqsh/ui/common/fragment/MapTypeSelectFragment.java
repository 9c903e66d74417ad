/*
 * setMapType chooses the button checked when the dialog opens, and setMapTypeListener receives the
 * new value. Both must be set before the view is created. The content view comes from the parent
 * onCreateView using getLayoutId. The change listener is attached after the initial check, so
 * opening the dialog reports nothing. Because only a change fires it, tapping the button that is
 * already checked neither reports nor closes.
 */
package com.lanlerio.aqsh.ui.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.callback.ProgressListener;
import com.lanlerio.aqsh.ui.common.core.BaseDialogFragment;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.dawoodwatches.R;

/**
 * 地图类型选择：0 普通, 1 卫星, 2 路况. The chosen type goes to the listener's onProgress, then
 * the dialog closes.
 */
public class MapTypeSelectFragment extends BaseDialogFragment<PageLifecycle> {

    private ProgressListener mapTypeListener;
    /**
     * Values other than 1 and 2 open the dialog with normal checked.
     */
    private int mapType;

    public void setMapTypeListener(ProgressListener mapTypeListener) {
        this.mapTypeListener = mapTypeListener;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        RadioGroup group = rootView.findViewById(R.id.map_type_group);
        // Example: mapType 2 checks map_type_traffic, while 5 or -1 falls through to the default
        // and checks normal.
        switch (mapType) {
            case 1:
                group.check(R.id.map_type_satellite);
                break;
            case 2:
                group.check(R.id.map_type_traffic);
                break;
            default:
                group.check(R.id.map_type_normal);
                break;
        }
        // Attached after check() so the initial selection is not sent to the listener.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.map_type_satellite) {
                    mapType = 1;
                } else if (checkedId == R.id.map_type_traffic) {
                    mapType = 2;
                } else {
                    // Any other checked id, including map_type_normal, maps to 0.
                    mapType = 0;
                }
                if (mapTypeListener != null) {
                    mapTypeListener.onProgress(mapType);
                }
                // Closes even when no listener is set, so a choice always ends the dialog.
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * The dialog has no PageLifecycle behind it, so none is supplied.
     */
    @Override
    public PageLifecycle getAction() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_map_type_select;
    }
}
