/*
 * Shows one dial's details and runs its buy and download actions. The DialEntity comes in as the
 * "PARAM" serializable extra; its id and uid are used to fetch detail from mAction, and the result
 * arrives in showBpDetail, which sets the price views and the action button's text and enabled
 * state from status, isPay and the discount price. Pressing the button calls updateBpStatus, and
 * setBpEnabled then starts a timed wait (60 s for a purchase, 15 s for a download) that disables
 * the button and refetches detail. While that wait is active, the downloadSent flag makes the back
 * action ask for confirmation and stops showBpDetail from re-enabling the download button too
 * early.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp.dialDetail;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.DialDetailEntry;
import com.lanlerio.aqsh.data.entity.DialEntity;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.rtosbp.BpDetailPresenter;
import com.lanlerio.aqsh.ui.fun.rtosbp.BpDetailPresenterContract;
import com.lanlerio.aqsh.ui.fun.rtosbp.BpDetailView;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

@Router(value = "dialDetail", intParams = "param2", stringParams = "param")
public class DialDetailActivity extends BaseActivity<BpDetailPresenterContract> implements View.OnClickListener, BpDetailView {

    /**
     * Set by startCountdown and cleared only when showBpDetail sees status 1, so it stays true
     * across refetches until the dial reports in use.
     */
    private boolean downloadSent;
    /**
     * Records which path setBpEnabled took, which chooses the back-prompt text and whether a paid
     * refetch may restore the download button.
     */
    private boolean isBuying;
    TextView rightText;

    private DialEntity dial;

    private TextView dialName;

    private ImageView dialImage;

    private TextView priceText;

    private TextView actionButton;

    private View llDialDetail;

    private ImageView largeImage;
    private View largeImageLayout;
    private View scaleView;
    private TextView surprisePriceText;

    /**
     * Null until the first showBpDetail, and the button click handler does nothing while it is
     * null.
     */
    private DialDetailEntry detailEntry;

    private View priceGroup;

    private View haveBoughtIcon;
    private View freeLabel;

    /**
     * Depends on detailEntry being set, which holds because only showBpDetail calls it, after
     * assigning the field. A dis_price that parses to any value above zero counts as a discount.
     */
    private boolean hasDiscount() {

        return ParseUtils.parseDoubleOrZero(detailEntry.dis_price) > 0.0;
    }

    /**
     * Shows the refresh text, disables the action button and marks a download as sent, then
     * schedules one detail refetch after the given number of seconds, so times = 15 gives a delay
     * of 15000 ms.
     */
    private void startCountdown(int times) {

        if (null != rightText) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.customer_answer2_refresh);
        }

        int gray = Color.parseColor("#FF2DC786");
        int greenGray = Color.parseColor("#6f89E697");

        ((com.lanlerio.library.ui.widget.TextView) actionButton).setBackgroundColors(gray, gray, gray, greenGray);
        actionButton.setEnabled(false);

        downloadSent = true;
        actionButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed refetch runs only if the activity still exists and is not finishing,
                // so no request is made after the screen closes.
                Activity activity = getActivity();
                if (null != activity && (!activity.isFinishing())) {
                    mAction.loadDialDetail(dial.id, dial.uid, false);
                }
            }
        }, 1000 * times);
    }

    /**
     * Starts the 60-second wait before the dialog opens, so the button is already disabled
     * whatever the user does with it.
     */
    private void showBuyDialog() {
        actionButton.setText(R.string.ds_buying);
        startCountdown(60);
        SgAlertDialog proDialog = SgAlertDialog.newInstanceNewBase(getString(R.string.ds_buy_tip));
        proDialog.setEnsureText(R.string.i_know);
        // The cancel button is hidden, so this refetch through the cancel listener is not
        // reachable while that stays false.
        proDialog.setCancelText(R.string.customer_answer2_refresh);
        proDialog.setCancelVisible(false);
        proDialog.setSureClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        proDialog.setOnCancleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAction.loadDialDetail(dial.id, dial.uid, true);
            }
        });

        // The empty tag string is the fragment tag used for this dialog in the fragment manager.
        proDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public BpDetailPresenterContract getAction() {
        return new BpDetailPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        rightText = (TextView) findViewById(R.id.lib_tv_right);
        if (null != rightText) {
            rightText.setOnClickListener(this);
        }

        dialName = (TextView) findViewById(R.id.dial_name);
        dialImage = (ImageView) findViewById(R.id.dial_detail_iv_dial);
        priceText = (TextView) findViewById(R.id.tv_dial_price);
        actionButton = (TextView) findViewById(R.id.btn_ok);
        largeImage = (ImageView) findViewById(R.id.dial_detail_iv_dial_large);
        surprisePriceText = (TextView) findViewById(R.id.tv_dial_suprise_price);
        llDialDetail = findViewById(R.id.ll_dial_detail);
        largeImageLayout = findViewById(R.id.ll_dial_large_img);

        if (null != dial) {
            dialName.setText(dial.bp_name);
            GlideImageLoader.loadImageWithDefaults(getContext(), dial.render_img_path, dialImage);
            GlideImageLoader.loadImageWithDefaults(getContext(), dial.render_img_path, largeImage);
        }

        priceGroup = findViewById(R.id.group_dial_price);
        scaleView = findViewById(R.id.ll_scale_view);
        haveBoughtIcon = findViewById(R.id.iv_ds_have_buy);
        freeLabel = findViewById(R.id.tv_free);

        actionButton.setOnClickListener(this);

        findViewById(R.id.iv_dial_show_large).setOnClickListener(this);
        findViewById(R.id.iv_dial_hide_large).setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    }


    @Override
    public void setBpEnabled(boolean isBuy) {
        // A true flag goes to the purchase flow with its dialog and 60-second wait; a false flag
        // shows the downloading text and waits 15 seconds.
        if (isBuy) {
            isBuying = true;
            showBuyDialog();
        } else {
            isBuying = false;
            actionButton.setText(R.string.rtos_store_is_downloading);
            startCountdown(15);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.info("onBackPressed:" + downloadSent);
        // The prompt appears only while a purchase or download wait is active; otherwise back
        // behaves as normal.
        if (downloadSent) {
            String tip = getString(R.string.ds_return_tip);
            // Purchase and download get different warning texts, chosen by isBuying.
            if (!isBuying) {
                tip = getString(R.string.ds_return_tip2);
            }

            SgAlertDialog proDialog = SgAlertDialog.newInstanceNewBase(tip);
            proDialog.setCancelText(R.string.ds_return_now);
            proDialog.setEnsureText(R.string.ds_wait);
            proDialog.setSureClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Only the "return now" button leaves the screen; the "wait" button's empty listener
            // keeps the activity open.
            proDialog.setOnCancleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            proDialog.show(getActivity().getSupportFragmentManager(), "");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (null != detailEntry) {
                    // A toll_flag of 0 or an isPay of 1 sends status 1 to updateBpStatus, and any
                    // other combination sends 0; for example, toll_flag 1 with isPay 0 sends 0.
                    if (detailEntry.toll_flag == 0 || detailEntry.isPay == 1) {
                        //已经购买，或者是免费下载
                        mAction.updateBpStatus(detailEntry, 1);
                    } else {
                        mAction.updateBpStatus(detailEntry, 0);
                    }

                }
                break;
            case R.id.titleBarBtnBack:
                onBackPressed();
                break;
            case R.id.lib_tv_right:
                // The title-bar refresh text asks for the detail again with the same true flag
                // that onCreate uses.
                mAction.loadDialDetail(dial.id, dial.uid, true);
                break;
            case R.id.iv_dial_show_large:
                llDialDetail.setVisibility(View.GONE);
                // Slides the large-image layout down from half its own height above into place
                // over 500 ms while scaleView grows to full size.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -0.5f,
                        Animation.RELATIVE_TO_SELF, 0.0f);

                animation.setDuration(500);
                largeImageLayout.setAnimation(animation);
                scaleView.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(500)
                        .start();
                largeImageLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_dial_hide_large:
                llDialDetail.setVisibility(View.VISIBLE);

                // Reverses the show animation: the layout slides up by half its height and
                // scaleView shrinks back to half size.
                TranslateAnimation animation2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -0.5f);

                animation2.setDuration(500);
                largeImageLayout.setAnimation(animation2);

                scaleView.animate()
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .setDuration(500)
                        .start();
                largeImageLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The dial is read before super.onCreate because initViews fills the name and images from
        // it when it is not null.
        dial = (DialEntity) getIntent().getSerializableExtra("PARAM");
        super.onCreate(savedInstanceState);
        // With no dial extra, no detail is ever requested, so the action button stays in the state
        // the layout gives it.
        if (null != dial) {
            mAction.loadDialDetail(dial.id, dial.uid, true);
        }
    }

    @Override
    public void showBpDetail(DialDetailEntry detailEntry) {
        if (null != detailEntry) {
            actionButton.setVisibility(View.VISIBLE);
            this.detailEntry = detailEntry;
            priceText.setText(String.valueOf(detailEntry.sell_price));

            // This text is always set, even when hasDiscount is false and the price group is
            // hidden.
            surprisePriceText.setText(getString(R.string.ds_suprise_price) + "¥" + detailEntry.dis_price);

            // The price group and the free label are mutually exclusive, and which one shows
            // depends only on the discount price.
            if (hasDiscount()) {
                priceGroup.setVisibility(View.VISIBLE);
                freeLabel.setVisibility(View.GONE);

                // The bought icon is only made visible here and is never hidden again by this
                // method.
                if (this.detailEntry.isPay != 0) {
                    //已购买
                    haveBoughtIcon.setVisibility(View.VISIBLE);
                }

            } else {
                priceGroup.setVisibility(View.GONE);
                freeLabel.setVisibility(View.VISIBLE);
            }

            // Status is checked before payment, so a dial in use or downloading shows that state
            // whatever isPay holds.
            if (detailEntry.status == 1) {
                downloadSent = false;
                actionButton.setText(R.string.ds_using);

                int gray = Color.parseColor("#FF2DC786");
                int greenGray = Color.parseColor("#989898");
                ((com.lanlerio.library.ui.widget.TextView) actionButton).setBackgroundColors(gray, gray, gray, greenGray);
                actionButton.setEnabled(false);
            } else if (detailEntry.status == 0) {
                // Status 0 also shows the title-bar refresh text and disables the button, just as
                // startCountdown does.
                actionButton.setText(R.string.ds_downloading);

                if (null != rightText) {
                    rightText.setVisibility(View.VISIBLE);
                    rightText.setText(R.string.customer_answer2_refresh);
                }

                int gray = Color.parseColor("#FF2DC786");
                int greenGray = Color.parseColor("#6f89E697");
                ((com.lanlerio.library.ui.widget.TextView) actionButton).setBackgroundColors(gray, gray, gray, greenGray);
                actionButton.setEnabled(false);
            } else if (this.detailEntry.isPay == 0 && hasDiscount()) {
                // An unpaid dial with a discount price is offered for purchase; an unpaid dial
                // without one falls through to the download branch.
                actionButton.setText(R.string.ds_buy);
                actionButton.setEnabled(true);
            } else {
                // While a wait is active, this branch leaves the disabled button unchanged. The
                // one exception is a purchase that now reports isPay 1: with isBuying true and
                // isPay 1, the check passes and the button becomes an enabled download.
                if (downloadSent) {
                    if (!isBuying || this.detailEntry.isPay != 1) {
                        LogHelper.info("已经发送下载(非购买)，在自动刷新时间内不要重新恢复成下载");
                        return;
                    }
                }
                actionButton.setText(R.string.ds_download);
                actionButton.setEnabled(true);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_dail_detail;
    }

    @Override
    public String getTitleString() {
        // Returns null, so no title string is supplied for this screen.
        return null;
    }

}
