/*
 * Builds a small floating debug panel from the pop_log_test layout and adds it directly onto the
 * activity window's decor root view instead of using a dialog. show inflates the layout, wires
 * four buttons, then attaches the panel at the top-left with fixed dp margins. The close button
 * removes that same view from the same root. isShowing is the only record of whether the panel is
 * attached: show sets it true and close sets it false.
 */
package com.lanlerio.aqsh.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.log.LogManager;

public class LogTestPopup {

    /**
     * Held so the close listener can remove exactly the view that show added.
     */
    private View popView;

    private Activity activity;

    public boolean isShowing;

    public LogTestPopup(Activity activity){
        this.activity = activity;
    }

    public void show(){
        isShowing = true;
        // A fresh view is inflated on every call with no parent, because it is added to the root
        // by hand below.
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_log_test,null);
        popView.findViewById(R.id.tv_see_log).setOnClickListener(new View.OnClickListener() {//查看日志
            @Override
            public void onClick(View v) {
                // Every button except close returns early while AppUtils.isWithinThrottle()
                // reports true, so taps inside that window do nothing.
                if(AppUtils.isWithinThrottle()){
                    return;
                }
                LogHelper.info("mLogFilePath:" + AppUtils.defaultName);
                // An empty defaultName, or one containing ".txt", opens the single-log screen
                // directly. Any other value opens the log list with type 3, while the crash button
                // uses type 2.
                if(TextUtils.isEmpty(AppUtils.defaultName) || AppUtils.defaultName.contains(".txt")){//如果没有日志直接加载最新日志
                    Intent intent = Routers.resolve(activity, "SecurityGuard://test/log");
                    activity.startActivity(intent);
                    return;
                }
                Intent intent = Routers.resolve(activity, "SecurityGuard://test/loglist");
                intent.putExtra("type",3);
                activity.startActivity(intent);

            }
        });
        popView.findViewById(R.id.tv_see_crash).setOnClickListener(new View.OnClickListener() {//查看崩溃日志
            @Override
            public void onClick(View v) {
                if(AppUtils.isWithinThrottle()){
                    return;
                }
                Intent intent = Routers.resolve(activity, "SecurityGuard://test/loglist");
                intent.putExtra("type",2);
                activity.startActivity(intent);
            }
        });
        popView.findViewById(R.id.tv_clear_log).setOnClickListener(new View.OnClickListener() {//清理日志
            @Override
            public void onClick(View v) {
                if(AppUtils.isWithinThrottle()){
                    return;
                }
                // Passes the application instance as the context rather than the activity.
                LogManager.getInstance().clearLogFile(AQSHApplication.getInstance());
            }
        });
        popView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {//关闭按钮
            @Override
            public void onClick(View v) {
                // Looks the root up again instead of caching it, using the same FrameLayout cast
                // as when the panel was added.
                FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().getRootView(); //获取根视图
                rootView.removeView(popView);//移除view
                isShowing = false;
            }
        });

        //绘制布局参数
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().getRootView(); //获取根视图
        // Anchors the panel 60dp from the left and 36dp from the top of the window, converted to
        // pixels for this activity's density.
        params.gravity = Gravity.TOP|Gravity.LEFT;
        params.leftMargin = ScreenUtils.dp2px(activity,60f);
        params.topMargin = ScreenUtils.dp2px(activity,36f);
        rootView.addView(popView,params);//添加view
    }

}
