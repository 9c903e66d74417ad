/*
 * Shows the app-store home screen. initViews makes the title bar's right icon open the store
 * settings route, scrolls the content to the top and looks up the app list, banner, recommended
 * list and category list with their groups. The BannerPageView getters expose these views to the
 * AppStorePresenter created by getAction, which fills them.
 */
package com.lanlerio.aqsh.appstore.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.appstore.presenter.AppStorePresenter;
import com.lanlerio.aqsh.rtos.view.BannerPageView;
import com.lanlerio.aqsh.rtos.view.DialogView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

@Router("appStore")
public class AppStoreActivity extends BaseActivity<DialogView> implements BannerPageView {
    private TextView remainingRomView;
    private RecyclerView appListView;
    private View recommendGroup;
    private RecyclerView recommendListView;
    private ImageView bannerView;
    private View classfyGroup;
    private RecyclerView classfyListView;

    @Override
    protected void initViews() {
        super.initViews();

        ImageView rightView = (ImageView) findViewById(R.id.title_right_iv);
        remainingRomView = (TextView) findViewById(R.id.act_app_store_tv_remaining_rom);
        rightView.setVisibility(View.VISIBLE);

        rightView.setImageResource(R.drawable.ic_correct_more);
        // Opens the route that AppStoreSettingActivity registers as "appStoreSetting".
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("SecurityGuard://appStoreSetting");
            }
        });

        NestedScrollView scrollView = findViewById(R.id.act_app_store_sv_content);
        // Scrolls the nested content back to the top when the screen is built.
        scrollView.smoothScrollTo(0, 0);

        appListView = (RecyclerView) findViewById(R.id.act_app_store_rv_app_list);

        recommendListView = findViewById(R.id.rv_appstore_recomend);
        bannerView = findViewById(R.id.act_app_store_iv_title);
        recommendGroup = findViewById(R.id.group_appstore_recommend);
        classfyListView = findViewById(R.id.rv_appstore_classfy);
        classfyGroup = findViewById(R.id.group_appstore_classfy);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_store;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.act_app_store_title);
    }

    @Override
    public DialogView getAction() {
        return new AppStorePresenter(this);
    }

    /**
     * The remaining-storage text serves as the title label. The footer is the recommended group
     * and the header is the category group.
     */
    @Override
    public TextView getTitleLabel() {
        return remainingRomView;
    }

    @Override
    public RecyclerView getMainList() {
        return appListView;
    }

    @Override
    public View getFooterView() {
        return recommendGroup;
    }

    @Override
    public RecyclerView getFirstList() {
        return recommendListView;
    }

    @Override
    public ImageView getBannerView() {
        return bannerView;
    }

    @Override
    public View getHeaderView() {
        return classfyGroup;
    }

    @Override
    public RecyclerView getSecondList() {
        return classfyListView;
    }
}
