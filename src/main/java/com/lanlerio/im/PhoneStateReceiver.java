/*
 * Reports phone call activity to a PhoneStateChangeListener. An outgoing-call broadcast is
 * reported at once as ringing-or-dial. Any other broadcast attaches stateListener to
 * TelephonyManager, which then reports ringing as ringing-or-dial and off-hook as answer.
 * stopListening detaches the listener. With a null callback nothing is reported.
 */
package com.lanlerio.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 监听系统电话行为：接听和拨打电话
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    private PhoneStateChangeListener callBack;
    /**
     * Action of the latest broadcast; it is only read within the same onReceive.
     */
    private String mAction;

    public PhoneStateReceiver(PhoneStateChangeListener callBack) {
        this.callBack = callBack;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // 去电广播Action = Intent.ACTION_NEW_OUTGOING_CALL
        mAction = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(mAction)) {
            if (callBack != null) {
                callBack.onPhoneStateChange(PhoneStateChangeListener.STATE_RINGING_OR_DIAL);//去电广播
            }
        } else {
            // Non-outgoing broadcasts do not carry the state themselves; state arrives later
            // through stateListener's callbacks.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        }
    }

    /**
     * Removes stateListener; call it when the receiver is unregistered.
     */
    public void stopListening(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Idle is not reported, so the callback never hears that a call ended.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (callBack != null) {
                        callBack.onPhoneStateChange(PhoneStateChangeListener.STATE_RINGING_OR_DIAL);
                    }
                    break;
                // Off-hook means a call is dialing, active or on hold, so an outgoing call also
                // produces STATE_ANSWER after its dial report.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (callBack != null) {
                        callBack.onPhoneStateChange(PhoneStateChangeListener.STATE_ANSWER);
                    }
                    break;
            }
        }
    };

    /**
     * The two codes only need to differ; callers compare against these constants.
     */
    public interface PhoneStateChangeListener {
        int STATE_ANSWER = 1111;
        int STATE_RINGING_OR_DIAL = 11112;

        void onPhoneStateChange(int state);
    }
}
