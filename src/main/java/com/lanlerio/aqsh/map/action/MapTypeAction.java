/*
 * Lets the user pick a map type. execute opens MapTypeSelectFragment with the stored type
 * preselected. The fragment reports the choice through onProgress, which saves it in AppSettings
 * and forwards it to onMapTypeSelected.
 */
package com.lanlerio.aqsh.map.action;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.lanlerio.aqsh.callback.ProgressListener;
import com.lanlerio.aqsh.ui.common.fragment.MapTypeSelectFragment;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.dawoodwatches.R;

public class MapTypeAction extends MapAction implements ProgressListener {

    public MapTypeAction(Context context, ActionCallback listener) {
        super(context, R.drawable.map_icon_map_type, listener);
    }

    private void showMapTypeDialog() {
        FragmentActivity activity = getFragmentActivity();
        // Without a FragmentActivity no dialog can be shown, so execute does nothing.
        if (activity == null) {
            return;
        }
        MapTypeSelectFragment typeSelectFragment = new MapTypeSelectFragment();
        typeSelectFragment.setMapTypeListener(this);
        typeSelectFragment.setMapType(AppSettings.getInstance().getMapKeyType());
        typeSelectFragment.show(activity.getSupportFragmentManager(), "");
    }
    @Override
    public void onProgress(int progress) {
        // The setting is saved before the listener runs, so the callback already sees the new type
        // in AppSettings.
        AppSettings.getInstance().setMapKeyType(progress);
        if(listener != null) {
            listener.onMapTypeSelected(progress);
        }
    }

    @Override
    public void execute() {
        showMapTypeDialog();
    }
}
