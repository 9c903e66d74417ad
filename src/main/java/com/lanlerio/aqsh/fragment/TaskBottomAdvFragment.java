/*
 * Holds the views of an advertising strip at the bottom of a task page: initTitleBar looks them up
 * from the inflated frag_task_bottom_adv view, the presenter made in getAction receives this
 * fragment, and getters hand out the containers, the ad image, the member view and the position.
 * showTipBanner swaps the member view for the tip banner.
 */
package com.lanlerio.aqsh.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlerio.aqsh.presenter.TaskBottomAdvPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseLazyFragment;
import com.lanlerio.dawoodwatches.R;

public class TaskBottomAdvFragment extends BaseLazyFragment<TaskBottomAdvPresenter> {
    private ViewGroup gdtAdContainer;
    private View memberView;
    private View tipBannerAdv;
    private int position;

    private ImageView adImage;
    private RelativeLayout lzBannerContainer;
    private FrameLayout ruianBannerContainer;
    private View artAdvGroup;

    /**
     * position is kept in a field, not in the arguments, so an instance recreated by the system
     * reports 0 from getPosition.
     */
    public static TaskBottomAdvFragment newInstance(int position) {
        TaskBottomAdvFragment fragment = new TaskBottomAdvFragment();
        fragment.position = position;
        return fragment;
    }

    @Override
    protected void initTitleBar(View titlebar) {
        super.initTitleBar(titlebar);
        // Every view field stays null until this method runs; before then the getters return null
        // and showTipBanner throws NullPointerException.
        artAdvGroup = titlebar.findViewById(R.id.art_adv_group);
        gdtAdContainer = titlebar.findViewById(R.id.art_viewgroup_gdtadv);
        ruianBannerContainer = titlebar.findViewById(R.id.art_ruian_banner_container);
        adImage = titlebar.findViewById(R.id.iv_adv);
        lzBannerContainer = titlebar.findViewById(R.id.lz_banner_container);
        memberView = titlebar.findViewById(R.id.tv_open_member);
        tipBannerAdv = titlebar.findViewById(R.id.iv_tip_banner_adv);
    }

    @Override
    public TaskBottomAdvPresenter getAction() {
        return new TaskBottomAdvPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_task_bottom_adv;
    }

    public ViewGroup getGdtAdContainer() {
        return gdtAdContainer;
    }

    public View getMemberView() {
        return memberView;
    }

    public ImageView getAdImage() {
        return adImage;
    }

    public RelativeLayout getLzBannerContainer() {
        return lzBannerContainer;
    }

    public FrameLayout getRuianBannerContainer() {
        return ruianBannerContainer;
    }

    public int getPosition() {
        return position;
    }

    public void showTipBanner() {
        memberView.setVisibility(View.GONE);
        tipBannerAdv.setVisibility(View.VISIBLE);
    }
}
