/*
 * Counts activities between their start and stop to tell foreground from background, and sends
 * pause or resume actions to VideoRoomCheckService when the app leaves or enters the foreground.
 * These notifications go out only while MainActivity exists, between its creation and its
 * destruction. The same callbacks hold one pending Intent, which is launched from the next
 * activity to resume and dropped if an answer screen is destroyed first. None of this state
 * changes unless the object is registered as the application's activity lifecycle callbacks.
 */
package com.lanlerio.im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanlerio.anychatcall.AnyChatAnswerActivity;
import com.lanlerio.anychatcall.AnyChatVideoChatActivity;
import com.lanlerio.aqsh.main.MainActivity;
import com.lanlerio.im.activities.VideoChatActivity;
import com.lanlerio.im.activities.VideoChatAnswerActivity;
import com.lanlerio.im.activities.VideoGroupChatActivity;

/**
 * 监听app状态  前台? 后台 ?
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Started minus stopped activities; 0 means no activity is visible.
     */
    private int mFinalCount;
    /**
     * True from MainActivity's creation until its destruction; both service notifications require
     * it.
     */
    private boolean isLoginComplete;
    /**
     * One-shot Intent waiting to be launched by the next resumed activity; null when nothing is
     * pending.
     */
    private Intent intent;

    /**
     * Delivers the pause action to VideoRoomCheckService through startService; the service reacts
     * to the action string.
     */
    private void notifyPauseCheckRoomService(Context context) {
        Intent intent = new Intent(context, VideoRoomCheckService.class);
        intent.setAction("action.room.check.pause");
        context.startService(intent);
    }

    /**
     * Same as the pause path, but with the resume action.
     */
    private void notifyResumeCheckRoomService(Context context) {
        Intent intent = new Intent(context, VideoRoomCheckService.class);
        intent.setAction("action.room.check.resume");
        context.startService(intent);

    }

    /**
     * True while at least one activity is started, including when two are started, for example
     * during a transition between screens.
     */
    public boolean isAppOnForeground() {
        return mFinalCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity) {
            isLoginComplete = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mFinalCount++;
        Log.e("onActivityStarted", mFinalCount + "");

        // Returning to the foreground straight into one of these video screens does not resume the
        // room check.
        boolean isVideo = activity instanceof VideoGroupChatActivity || activity instanceof VideoChatActivity || activity instanceof AnyChatVideoChatActivity;

        // Fires only on the 0 to 1 transition; when a second activity starts during a screen
        // change, the count goes 1 to 2 and nothing is sent.
        if (mFinalCount == 1 && !isVideo && isLoginComplete) {
            notifyResumeCheckRoomService(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

        mFinalCount--;
        Log.i("onActivityStopped", mFinalCount + "");
        // Fires only on the 1 to 0 transition. The stopped activity's type is not checked here, so
        // leaving from a video screen also pauses.
        if (mFinalCount == 0 && isLoginComplete) {
            notifyPauseCheckRoomService(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The Intent is cleared right after launch, so later resumes do not start it again; a null
        // activity leaves it pending.
        if (intent != null) {
            if (activity != null) {
                activity.startActivity(intent);
                intent = null;
            }
        }
    }

    /**
     * Replaces any Intent that is still pending.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof MainActivity) {
            isLoginComplete = false;
        }
        // Closing an answer screen discards the pending Intent so it is never launched.
        if (activity instanceof VideoChatAnswerActivity || activity instanceof AnyChatAnswerActivity) {
            intent = null;
        }
    }
}
