/*
 * Builds the Me tab: an ad banner above a RecyclerView of AccountMenuItem rows, where a click on a
 * row's root runs that item's onSelect. initTitleBar binds the views, creates the adapter over
 * menuItems and only then calls buildMenu. MePresenter's onCreateView calls updateAdVisibility,
 * which shows the banner only when the free-open flag is on and then asks the presenter for ad
 * readiness. The presenter answers through loadAdImage, which loads a cached banner file or keeps
 * the bundled drawable. Tapping the banner opens a browser URL built from the current device.
 */
package com.lanlerio.aqsh.main.me;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.events.AdvertiseEvent;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.main.account.AboutItem;
import com.lanlerio.aqsh.main.account.AccountMenuItem;
import com.lanlerio.aqsh.main.account.CancelAccountItem;
import com.lanlerio.aqsh.main.account.DateFormatItem;
import com.lanlerio.aqsh.main.account.DeviceInfoItem;
import com.lanlerio.aqsh.main.account.DeviceListItem;
import com.lanlerio.aqsh.main.account.LogoutItem;
import com.lanlerio.aqsh.main.account.ModifyPasswordItem;
import com.lanlerio.aqsh.main.account.PersonalInfoItem;
import com.lanlerio.aqsh.main.account.RemoveAdsItem;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.ImageDownloader;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment<MeAction> implements MeView, View.OnClickListener {
    private ImageView adImageView;
    private BaseQuickAdapter<AccountMenuItem, BaseViewHolder> menuAdapter;

    /**
     * The click listener indexes this list by adapter position, so its order must match the rows
     * on screen.
     */
    private List<AccountMenuItem> menuItems = new ArrayList<>();

    /**
     * Refills the rows in a fixed order. The remove-ads row is added only when the account is not
     * a test or empty account and isLiXianShown is true, so every row after it moves down one
     * position when it is present.
     */
    private void buildMenu() {
        menuItems.clear();
        // 个人信息
        menuItems.add(new PersonalInfoItem(getContext()));
        // 修改密码
        menuItems.add(new ModifyPasswordItem(getContext()));
        // 设备列表
        menuItems.add(new DeviceListItem(getContext()));
        // 修改设备信息
        menuItems.add(new DeviceInfoItem(getBaseActivity()));
        // 时间格式
        menuItems.add(new DateFormatItem(getBaseActivity()));
        if (!AppUtils.isTestOrEmptyAccount(getContext())) {
            if (AppUtils.isLiXianShown(getContext())) {
                menuItems.add(new RemoveAdsItem(getContext()));
            }
        }
        // 注销账户
        menuItems.add(new CancelAccountItem(getContext()));
        // 关于
        menuItems.add(new AboutItem(getContext()));
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.me);
    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        adImageView = view.findViewById(R.id.me_frag_iv_adv);
        adImageView.setOnClickListener(this);
        // Runs after layout, once the banner's real width is known, and then removes itself so
        // that setting the height does not start the same work on every later layout pass.
        adImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // keep the banner height proportional to its width
                ViewGroup.LayoutParams lp = adImageView.getLayoutParams();

                // Height is 43.3% of width: a 1080px-wide banner gets 1080 × 0.433 = 467.64, which
                // the int cast truncates to 467.
                lp.height = (int) (adImageView.getWidth() * 0.433f);
                adImageView.setLayoutParams(lp);

                // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older devices
                // need the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    adImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    adImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.me_frag_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);

        (menuAdapter = new BaseQuickAdapter<AccountMenuItem, BaseViewHolder>(
                R.layout.recycler_item_me_info, menuItems) {
            @Override
            protected void m(BaseViewHolder holder, AccountMenuItem item) {
                // type 0 is a blank spacer row, type 2 the logout row
                boolean hasAction = item.getType() != 0;
                // Any type other than 0 and 2 is bound as a normal row with a label and an icon.
                boolean isLogout = item.getType() == 2;

                // A zero title resource gives an empty label, and a zero icon resource falls back
                // to the launcher icon from the com.jph.takephoto resources.
                String titleStr = item.getTitleRes() == 0 ? "" : getString(item.getTitleRes());
                int iconRes = item.getIconRes() == 0 ? com.jph.takephoto.R.mipmap.ic_launcher : item.getIconRes();
                if (hasAction) {
                    if (!isLogout) {
                        holder.c(R.id.me_frag_item_root)
                                .p(R.id.me_frag_item_root, true)
                                .x(R.id.me_frag_tv_label, titleStr)
                                .q(R.id.me_frag_iv_icon, iconRes)
                                .z(R.id.me_frag_tv_label, true)
                                .z(R.id.me_frag_iv_icon, true)
                                .z(R.id.me_frag_tv_login_out, false);
                    } else {
                        holder.c(R.id.me_frag_item_root)
                                .p(R.id.me_frag_item_root, true)
                                .z(R.id.me_frag_tv_label, false)
                                .z(R.id.me_frag_iv_icon, false)
                                .x(R.id.me_frag_tv_login_out, titleStr)
                                .z(R.id.me_frag_tv_login_out, true);
                    }
                } else {
                    // Only type 0 reaches this branch, which also resolves color_f3 against the
                    // current theme.
                    holder.p(R.id.me_frag_item_root, false)
                            .l(R.id.me_frag_item_root, ResourcesCompat.getColor(getResources(),
                                    R.color.color_f3, getContext().getTheme()))
                            .z(R.id.me_frag_tv_label, false)
                            .z(R.id.me_frag_iv_icon, false)
                            .z(R.id.me_frag_tv_login_out, false);
                }
            }
        }).U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                // A position outside the current list, such as -1, returns false instead of
                // letting get throw IndexOutOfBoundsException.
                if (position < 0 || position >= menuItems.size()) {
                    return false;
                }

                // Only clicks on the row root reach onSelect; clicks on other child views are
                // ignored but still return true.
                if (view.getId() == R.id.me_frag_item_root) {
                    menuItems.get(position).onSelect();
                }

                return true;
            }
        });

        recyclerView.setAdapter(menuAdapter);

        // 退出登录
        view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The separate logout button makes a fresh LogoutItem, because buildMenu never
                // puts a LogoutItem in the list.
                new LogoutItem(getActivity()).onSelect();
            }
        });

        // Runs last because buildMenu calls notifyDataSetChanged on menuAdapter, which is assigned
        // just above.
        buildMenu();

    }

    @Override
    public MeAction getAction() {
        // Creates a new MePresenter bound to this fragment on every call.
        return new MePresenter(this);
    }

    @Override
    public void updateAdVisibility() {
        // When the flag is off the banner is GONE and no readiness query is made, so loadAdImage
        // is not reached from here.
        if (AppHelper.isFreeOpenEnabled(getContext())) {
            adImageView.setVisibility(View.VISIBLE);
            adImageView.setImageResource(R.drawable.adgroup_banner);

            // With no presenter attached yet, the readiness check is skipped and the bundled
            // banner set above stays.
            if (action != null) {
                ((MeAction) action).loadAdStatus();
            }
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.me_frag_iv_adv) {
            // 广告
            String targetUrl = StringHelper.buildRfreeUrl(getApp().getCurrentDevice().did, getContext());

            // The URL is built from the current device's did, so a current device must be set when
            // the banner is tapped.
            DeviceUtils.openBrowser(getContext(), targetUrl);

            AdvertiseEvent.sendAdvertiseReset();
        }
    }

    @Override
    public void loadAdImage(boolean isReady) {
        // isReady comes from MePresenter: true when a local ad is reported ready, false when it is
        // not or when the query fails.
        if (isReady) {
            // The file path comes from the configured banner URL, and the bundled drawable is
            // shown while the image loads and if loading fails.
            String fileName = StringHelper.getLastSegment(AppHelper.getBannerUrl(getContext()));
            String filePath = ImageDownloader.getCaptureFilePath(getContext(), fileName);

            ImageLoader.getInstance().newBuilder(getContext())
                    .load(filePath)
                    .placeholder(R.drawable.adgroup_banner)
                    .error(R.drawable.adgroup_banner)
                    .into(adImageView);
        } else {
            adImageView.setImageResource(R.drawable.adgroup_banner);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_main_me;
    }
}
