/*
 * Hosts the chat screen reached through the "device/chat" route. On first creation it reads the
 * app's device list and puts either a message fragment for a single device or a contacts fragment
 * into R.id.container, and finishes when there are no devices. A ChatMessageFragment is captured
 * as it attaches and is asked through ChatReadyChecker whether back presses should be swallowed.
 * Emoji resource codes are loaded on every creation.
 */
package com.lanlerio.aqsh.ui.fun.chat;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;
import com.lanlerio.aqsh.ui.common.core.BaseStatusLayoutActivity;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.ChatMessageFragment;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.ChatReadyChecker;
import com.lanlerio.aqsh.ui.fun.chat.chatmessage.emoji.Emoji;
import com.lanlerio.aqsh.ui.fun.chat.contacts.ChatContactsFragment;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

@Router(value = {"device/chat"}, booleanParams = {"PARAM"}, stringParams = {"PARAM2", "PARAM3"})
public class ChatActivity extends BaseStatusLayoutActivity implements ActivityNavigator {

    // Set only when a ChatMessageFragment attaches, and null until then, so back behaves normally
    // while only the contacts fragment has attached.
    private ChatReadyChecker chatFragment;

    @Override
    public int getLayoutId() {
        return R.layout.act_content;
    }

    @Override
    protected com.lanlerio.common.gyf.barlibrary.ImmersionBar createImmersionBar() {
        return super.createImmersionBar().j(true);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof ChatMessageFragment) {
            chatFragment = (ChatReadyChecker) childFragment;
        }
    }

    @Override
    public void onBackPressed() {
        // While the message fragment reports ready, back is consumed and only logged; otherwise
        // the normal back handling runs.
        if (chatFragment != null && chatFragment.isChatReady()) {
            LogHelper.debug("Anna ChatActivity2返回事件被拦截");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the earlier fragment, so adding one again
        // here would put a second copy in the container.
        if (savedInstanceState == null) {
            showInitialFragment();
        }
        Emoji.loadResourceCodes(getContext());

    }

    private void showInitialFragment() {
        // 没有设备不允许聊天
        List<Device> devices = getApp().getDevices();
        if (devices != null && !devices.isEmpty()) {
            // With exactly one device the screen opens straight into its conversation unless
            // DeviceStatusUtils.isWlOne matches, in which case the contacts list is shown as with
            // several devices.
            if (devices.size() == 1) {
                Device device = devices.get(0);
                if (!DeviceStatusUtils.isWlOne(device)) {
                    toFragment(R.id.container, ChatMessageFragment.newInstance(device)
                            .setMessageFlag(1), false);
                } else {
                    toFragment(R.id.container, new ChatContactsFragment(), false);
                }
            } else {
                toFragment(R.id.container, new ChatContactsFragment(), false);
            }
        } else {
            finish();
        }
    }
}
