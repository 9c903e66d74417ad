/*
 * Bottom popup with a non-cyclic wheel of server names from ServerConfig.servers that reports the
 * chosen index to a listener. Each server's name is a string resource resolved through the
 * activity. The wheel starts at the constructor's index, each scroll updates selectedIndex,
 * confirm passes it on and closes the popup, and cancel only closes it. The activity window is
 * dimmed to half alpha when the popup is built and restored to full alpha on any dismiss.
 */
package com.lanlerio.aqsh.ui.login.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.server.ServerConfig;
import app.server.ServerConfig.Server;

import com.lanlerio.aqsh.ui.common.widget.wheelview.OnItemSelectedListener;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class ServerPopup implements View.OnClickListener {

    private PopupWindow popupWindow;
    private TextView confirmButton;
    private TextView cancelButton;
    private WheelView wheelView;
    private Activity activity;
    /**
     * Index into the adapter's server list; it starts as currentIndex with no range check.
     */
    private int selectedIndex = -1;
    private OnServerSelectedListener listener;

    public ServerPopup(Activity activity, int currentIndex) {
        this.activity = activity;
        this.selectedIndex = currentIndex;
        popupWindow = new PopupWindow();
        // Inflated without a parent because the PopupWindow hosts the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_login_choose_server, null);

        cancelButton = view.findViewById(R.id.pop_login_choose_server_tv_cancel);
        confirmButton = view.findViewById(R.id.pop_login_choose_server_tv_confirm);
        wheelView = view.findViewById(R.id.pop_login_choose_server_wv_server);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        wheelView.setAdapter(new ServerAdapter());
        wheelView.setCyclic(false);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedIndex = index;
            }
        });
        // Because selectedIndex already equals currentIndex, confirming without scrolling returns
        // the starting index.
        wheelView.setCurrentItem(selectedIndex);

        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background drawable, so the back key or an outside touch also dismisses
        // the popup and restores the alpha through onDismiss.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // Dimming starts here, at construction, not when show is called.
        setWindowAlpha(0.5f);
    }

    private void confirm() {
        // With no listener set, confirm is a no-op and the popup stays open.
        if (listener != null && wheelView != null) {
            listener.onItemSelected(selectedIndex);
            dismiss();
        }
    }

    public void setWindowAlpha(float alpha) {
        // Applies the alpha to the whole activity window: 0.5f while open, 1f once dismissed.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setOnServerSelectedListener(OnServerSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View parent) {
        // Shown at the bottom of parent's window with zero offsets.
        if (popupWindow != null) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons are ignored.
        switch (v.getId()) {
            case R.id.pop_login_choose_server_tv_cancel:
                dismiss();
                break;
            case R.id.pop_login_choose_server_tv_confirm:
                confirm();
                break;
        }
    }

    public class ServerAdapter implements WheelAdapter<String> {

        /**
         * A new list copied from ServerConfig.servers when the adapter is built, so later changes
         * to that list's contents are not seen.
         */
        private List<Server> servers = new ArrayList<>();

        public ServerAdapter (){
           servers.addAll(ServerConfig.servers);
        }

        @Override
        public int getItemCount() {
            return servers != null ? servers.size() : 0;
        }

        @Override
        public String getItem(int index) {
            if (activity != null && servers != null) {
                Server server = servers.get(index);
                // server.name is a string resource id, resolved against the activity's current
                // resources.
                return  activity.getString(server.name);
            }
            return null;
        }

        @Override
        public int indexOf(String value) {
            if (servers != null) {
                for (int i = 0; i < servers.size(); i++) {
                    Server server = servers.get(i);
                    // Each name is resolved the same way as in getItem, so a label from getItem
                    // maps back to its index; a null or empty value gives -1, and the first match
                    // wins.
                    String serverName = activity.getString(server.name);
                    if (!TextUtils.isEmpty(value) && value.equals(serverName)) {
                        return i;
                    }
                }
                return -1;
            } else {
                return -1;
            }
        }
    }

    public interface OnServerSelectedListener {
        void onItemSelected(int index);
    }
}
