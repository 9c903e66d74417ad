/*
 * Hosts a banner page: the view pager and indicator are looked up from the inflated frag_adv view,
 * the presenter built in getAction receives this fragment, and public getters hand both views out.
 * When the view is torn down, GlideImageLoader.clearGlideMemory runs with the fragment's context.
 */
package com.lanlerio.aqsh.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.b;
import com.lanlerio.aqsh.presenter.HomeAdvPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;

public class HomeAdvFragment extends BaseFragment<HomeAdvPresenter> {

    ViewPager viewPager;
    b indicator;

    @Override
    protected void initTitleBar(View titlebar) {
        super.initTitleBar(titlebar);
        // Both fields stay null until this method runs, so the getters return null before then.
        viewPager = titlebar.findViewById(R.id.banner_viewPager);
        indicator = titlebar.findViewById(R.id.banner_indicator);
    }

    @Override
    public HomeAdvPresenter getAction() {
        return new HomeAdvPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_adv;
    }

    public b getIndicator() {
        return indicator;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        GlideImageLoader.clearGlideMemory(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


}
