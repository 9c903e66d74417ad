/*
 * Shows a full-screen night-mode call dialog: showDialog inflates the layout, binds the views and
 * wires the dismiss cleanup, and showWithPhone resets the views and scales the content in. When
 * that enter animation ends, animHandler steps through messages 0 to 3, fading in the cancel icon
 * and title, then the subtitle, then the call button, and finally scaling in either the preset
 * number or the manual-entry layout. Every close path runs exitAnimation, whose end dismisses the
 * dialog; the dismiss listener restores the source icon and clears pending animations and
 * messages. showDialog must run first, since it creates the dialog and binds the views.
 */
package com.lanlerio.aqsh.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlerio.dawoodwatches.R;

public class NightModeDialog {
    private Dialog dialog;
    private EditText phoneEdit;
    private EditText phoneText;
    private LinearLayout notPhoneLayout;

    private TextView titleText;
    private TextView subtitleText;

    private LinearLayout parentLayout;
    private LinearLayout contentLayout;

    private Button callButton;
    private ImageView cancelIcon;

    private Context context;

    private ImageView sourceIcon;
    private String presetPhone;
    private ScaleAnimation enterAnimation;
    private ScaleAnimation exitAnimation;
    private ScaleAnimation textBigAnimation;
    private AlphaAnimation iconFadeAnimation;
    private AlphaAnimation labelFadeAnimation;
    private AlphaAnimation buttonFadeAnimation;

    private Handler animHandler;
    /**
     * Set by showWithPhone from its argument; chooses which phone view the last handler step
     * animates.
     */
    private boolean hasPresetPhone;
    /**
     * Shared by the call button, cancel icon, phone field and backdrop; every branch except the
     * phone field starts exitAnimation, which leads to dismissal.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone;
            if (v.getId() == R.id.night_mode_phone_tv) {
                phoneText.setCursorVisible(true);
            } else if (v.getId() == R.id.night_mode_call) {
                // With no preset number the user types into phoneEdit; otherwise the editable
                // preset field phoneText is read, so any edits made to it are what gets dialled.
                if (TextUtils.isEmpty(presetPhone)) {
                    phone = phoneEdit.getText().toString().trim();
                } else {
                    phone = phoneText.getText().toString().trim();
                }
                // Blank or whitespace-only input shows a hint and keeps the dialog open.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, R.string.customer_feedback_commit_phone_tip,
                            Toast.LENGTH_SHORT).show();
                } else {
                    DeviceUtils.dialNumber(context, phone);
                    contentLayout.startAnimation(exitAnimation);
                }
            } else if (v.getId() == R.id.parent_layout) {
                contentLayout.startAnimation(exitAnimation);
            } else if (v.getId() == R.id.night_mode_cancel) {
                contentLayout.startAnimation(exitAnimation);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Created without a Looper argument, so it is bound to the thread that calls showWithPhone
        // and its steps run there.
        animHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each step posts the next after 200 ms, so counting from the enter animation's
                // end the phone view starts about 650 ms later (50 + 3 × 200).
                if (msg.what == 0) {
                    cancelIcon.setVisibility(View.VISIBLE);
                    animateView(cancelIcon, iconFadeAnimation);
                    animateView(titleText, iconFadeAnimation);
                    animHandler.sendEmptyMessageDelayed(1, 200);
                } else if (msg.what == 1) {
                    animateView(subtitleText, labelFadeAnimation);
                    animHandler.sendEmptyMessageDelayed(2, 200);
                } else if (msg.what == 2) {
                    animateView(callButton, buttonFadeAnimation);
                    animHandler.sendEmptyMessageDelayed(3, 200);
                } else if (msg.what == 3) {
                    if (hasPresetPhone) {
                        animateView(phoneText, textBigAnimation);
                    } else {
                        animateView(notPhoneLayout, textBigAnimation);
                    }
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * Fill-after keeps the view at full opacity once the fade ends instead of snapping back to
     * transparent.
     */
    private void configureFade(AlphaAnimation a, int duration) {
        a.setDuration(duration);
        a.setFillAfter(true);
    }

    /**
     * Shows exactly one of the preset number field and the manual-entry layout, filling the former
     * with presetPhone and hiding its cursor until it is tapped.
     */
    private void refreshPhoneDisplay() {
        if (TextUtils.isEmpty(presetPhone)) {
            phoneText.setVisibility(View.INVISIBLE);
            notPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneText.setVisibility(View.VISIBLE);
            notPhoneLayout.setVisibility(View.INVISIBLE);
            phoneText.setText(presetPhone);
            phoneText.setCursorVisible(false);
        }
    }

    /**
     * Null views are skipped. The listener makes the view visible as the animation starts; for the
     * two phone views it calls refreshPhoneDisplay instead, so only the one matching presetPhone
     * appears.
     */
    private void animateView(View v, Animation a) {
        if (v == null) {
            return;
        }
        // Each call replaces any listener previously set on this Animation object, which can be
        // shared between views, as with the cancel icon and the title.
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (v == phoneText || v == notPhoneLayout) {
                    refreshPhoneDisplay();
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(a);
    }


    /**
     * Runs on show and when the exit starts, so the staged views begin hidden; animations are
     * cleared before the visibility change so no fill-after fade keeps a view drawn.
     */
    private void hideAllViews() {
        cancelIcon.clearAnimation();
        titleText.clearAnimation();
        subtitleText.clearAnimation();
        phoneText.clearAnimation();
        callButton.clearAnimation();
        titleText.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.INVISIBLE);
        phoneText.setVisibility(View.INVISIBLE);
        callButton.setVisibility(View.INVISIBLE);
        cancelIcon.setVisibility(View.INVISIBLE);
    }


    /**
     * Runs on dismiss: cancels all six animations and drops any pending handler steps so none fire
     * after the dialog is gone.
     */
    private void cancelAnimations() {
        cancelAnimation(iconFadeAnimation);
        cancelAnimation(labelFadeAnimation);
        cancelAnimation(buttonFadeAnimation);
        cancelAnimation(enterAnimation);
        cancelAnimation(exitAnimation);
        cancelAnimation(textBigAnimation);
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelAnimation(Animation a) {
        if (a != null) {
            a.cancel();
        }
    }


    /**
     * Runs on every showWithPhone, so each showing gets fresh animation objects and listeners. The
     * three resource animations are cast to ScaleAnimation, so those resources must define scale
     * animations.
     */
    private void loadAnimations() {
        enterAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.night_dialog_enter_anim);
        exitAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.night_dialog_exit_anim);
        textBigAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.night_dialog_text_big_anim);

        iconFadeAnimation = new AlphaAnimation(0f, 1f);
        configureFade(iconFadeAnimation, 400);
        labelFadeAnimation = new AlphaAnimation(0f, 1f);
        configureFade(labelFadeAnimation, 400);
        buttonFadeAnimation = new AlphaAnimation(0f, 1f);
        // The button fade runs 1200 ms, three times the 400 ms icon and label fades.
        configureFade(buttonFadeAnimation, 1200);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides the staged views at once so only the content layout visibly scales out.
                hideAllViews();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal waits for the exit animation to finish; the dismiss listener then does
                // the cleanup.
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animHandler != null) {
                    // Starts the staged reveal 50 ms after the content has finished scaling in.
                    animHandler.sendEmptyMessageDelayed(0, 50);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Needs an Activity context, because the window size is read from its WindowManager through a
     * cast. The dialog is not cancelable, so back does not close it and closing goes through the
     * exit animation.
     */
    public void showDialog(Context mContext, ImageView iconView, String phone) {
        sourceIcon = iconView;
        context = mContext;
        presetPhone = phone;
        View view = LayoutInflater.from(context).inflate(R.layout.night_mode_dialog, null);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyleWithHomeNight);
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(view);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Sizes the window to the full display so the tappable backdrop covers the screen.
            lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            lp.height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
            window.setAttributes(lp);
        }

        phoneText = (EditText) window.findViewById(R.id.night_mode_phone_tv);
        phoneEdit = (EditText) window.findViewById(R.id.night_mode_phone_et);
        notPhoneLayout = (LinearLayout) window.findViewById(R.id.night_mode_not_phone_ly);
        notPhoneLayout = (LinearLayout) window.findViewById(R.id.night_mode_not_phone_ly);
        titleText = (TextView) window.findViewById(R.id.text1);
        subtitleText = (TextView) window.findViewById(com.bytedance.R.id.text2);
        parentLayout = (LinearLayout) window.findViewById(R.id.parent_layout);
        contentLayout = (LinearLayout) window.findViewById(R.id.lay);
        callButton = (Button) window.findViewById(R.id.night_mode_call);
        cancelIcon = (ImageView) window.findViewById(R.id.night_mode_cancel);

        callButton.setOnClickListener(clickListener);
        cancelIcon.setOnClickListener(clickListener);
        phoneText.setOnClickListener(clickListener);
        // On dismiss the hidden source icon reappears and all animations and pending messages are
        // cancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notPhoneLayout.setVisibility(View.INVISIBLE);
                sourceIcon.setVisibility(View.VISIBLE);
                cancelAnimations();
            }
        });
        showWithPhone(presetPhone);
    }

    /**
     * Can be called again on the same dialog to replay it with another number, reusing the bound
     * views and the existing handler.
     */
    public void showWithPhone(String phone) {
        hideAllViews();
        if (animHandler == null) {
            initHandler();
        }
        hasPresetPhone = !TextUtils.isEmpty(phone);
        loadAnimations();
        contentLayout.setVisibility(View.VISIBLE);
        // setAnimation attaches enterAnimation so it starts when the content is next drawn, which
        // follows dialog.show below.
        contentLayout.setAnimation(enterAnimation);
        phoneText.setOnClickListener(clickListener);
        cancelIcon.setOnClickListener(clickListener);
        parentLayout.setOnClickListener(clickListener);
        // Updated here, before the staged reveal reads it in refreshPhoneDisplay and the call
        // button reads it in the click listener.
        presetPhone = phone;
        // The caller's icon stays hidden while the dialog is up and is restored by the dismiss
        // listener.
        sourceIcon.setVisibility(View.GONE);
        dialog.show();
    }
}
