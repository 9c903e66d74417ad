/*
 * Shows the text of one notification passed as the Parcelable extra "data". showNotify takes the
 * first message and parses its JSON body into a MessageBody. It displays that body's noticeInfo,
 * and when the notify, its list, the first message or its body is null, or the list is empty, it
 * shows the no_notify_yet string instead.
 */
package com.lanlerio.aqsh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.JsonUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.List;

public class NotifyActivity extends BaseActivity implements PageView {
    TextView contentView;

    private void showNotify(Notify notify){
        String noticeInfo = null;
        if (null != notify){
            List<Notify.Message> messageList = notify.messageList;
            if (null != messageList && !messageList.isEmpty()){
                // Only the first message is shown; any later messages are ignored.
                Notify.Message message = notify.messageList.get(0);
                if (null != message && null != message.body){
                    Notify.MessageBody messageBody = JsonUtils.fromJson2(
                            message.body, Notify.MessageBody.class);
                    noticeInfo = messageBody.noticeInfo;
                }
            }
        }
        // Example: a Notify with an empty messageList leaves noticeInfo null, so the no_notify_yet
        // text is shown.
        if (null == noticeInfo){
            noticeInfo = getString(R.string.no_notify_yet);
        }
        getContentView().setText(noticeInfo);
    }

    public TextView getContentView() {
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentView = findViewById(R.id.content);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(getTitleResId());
        Intent intent = getIntent();
        // With no Intent, showNotify is never called and the content view keeps its layout text.
        if (null != intent){
            Notify notify = intent.getParcelableExtra("data");
            LogHelper.print("data： " + notify);
            showNotify(notify);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.act_notify;
    }

    public int getTitleResId() {
        return R.string.notify;
    }
}
