/*
 * Dial market home page. A four-column grid shows up to three dial classes plus an "all classes"
 * tile, a two-column staggered grid shows recommended dials, and a header shows the user's dial
 * count. BpMainPresenter delivers data to showBpMain, which rebuilds the class list, records the
 * popular class for the "see more" link and refreshes both adapters. Clicks on class tiles, the
 * "my dial" row and "see more" go through onClick to routed pages, and a recommended dial opens
 * the detail page for a result with request code 101. Data is reloaded on each resume that follows
 * a pause.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.DialClassEntry;
import com.lanlerio.aqsh.data.entity.DialEntity;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.CustomGridLayoutManager;
import com.lanlerio.aqsh.utils.NewSpaceItemDecoration;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.SpaceItemDecoration;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;

@Router("rtos_bp")
public class RtosBpNewActivity extends BaseActivity<BpMainPresenter> implements View.OnClickListener, BpMainView {

    private TextView myDialText;
    private RecyclerView allClassRecycler;
    private BpAllClassAdapter classAdapter;
    private List<DialEntity> dialEntities = new ArrayList<>();
    private RecyclerView recommendRecycler;
    private BaseQuickAdapter<DialEntity, BaseViewHolder> dialAdapter;
    private TextView seeMoreView;
    /**
     * Stays 0 until a class with is_popular 1 arrives. showBpMain never resets it, so it survives
     * reloads.
     */
    private int popularClassId;
    private String popularClassName;

    @Override
    public String getTitleString() {
        return  getString(R.string.ds_dialmarket);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_rtos_bp_new;
    }

    /**
     * Shared with classAdapter. After showBpMain its last element is always the null "all classes"
     * tile.
     */
    private List<DialClassEntry> classEntries = new ArrayList<>();


    @Override
    protected void initViews() {
        super.initViews();
        allClassRecycler = (RecyclerView) findViewById(R.id.rv_dial_all_class);
        allClassRecycler.setLayoutManager(new CustomGridLayoutManager(getContext(), 4, false));
        // Nine dp of spacing across four columns, matching the grid's span count.
        allClassRecycler.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(getContext(), 9), 4));
        classAdapter = new BpAllClassAdapter(getContext(), classEntries, this);
        allClassRecycler.setAdapter(classAdapter);

        recommendRecycler = (RecyclerView) findViewById(R.id.rv_recommend);
        StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recommendRecycler.setLayoutManager(staggeredGridLayoutManager);
        recommendRecycler.addItemDecoration(new NewSpaceItemDecoration(ScreenUtils.dpToPx(getContext(), 9), false, 2));
        // Images are loaded with ApiClient's cookie string in the request headers and use the same
        // drawable for placeholder and error. The image view is made visible on every bind.
        dialAdapter = new BaseQuickAdapter<DialEntity, BaseViewHolder>(R.layout.item_dial_market_info, dialEntities) {
            @Override
            protected void convert(BaseViewHolder helper, DialEntity item) {
                ImageView imageView = helper.getView(R.id.item_dial_market_iv_dial);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().newBuilder(mContext)
                        .url(item.render_img_path)
                        .diskCache(true)
                        .headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                        .skipMemoryCache(false)
                        .placeholder(R.drawable.icon_error_square).error(R.drawable.icon_error_square)
                        .into(imageView);
                helper.setText(R.id.item_dial_market_tv_name, item.bp_name);
            }
        };
        dialAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes dialEntities, the list this adapter shows. The cast to
                // Serializable selects that putExtra overload.
                startActivityForResult(Routers.resolve(RtosBpNewActivity.this.getContext(), "SecurityGuard://dialDetail").putExtra("PARAM", (Serializable) dialEntities.get(position)),101);
            }
        });
        recommendRecycler.setAdapter(dialAdapter);
        dialAdapter.k(recommendRecycler);

        myDialText = (TextView)findViewById(R.id.tv_my_dial);
        // The whole row is clickable, not only the count text.
        findViewById(R.id.ll_go_my_dial).setOnClickListener(this);
        seeMoreView = (TextView) findViewById(R.id.tv_see_more);
        seeMoreView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_go_my_dial:
                open("SecurityGuard://myDial");
                break;
            case R.id.ll_dial_class_item:
                // The tag comes from BpAllClassAdapter. With three classes the list has four
                // entries, so tags 0 to 2 open a class page and tag 3, the null tile, opens the
                // full market.
                int i = (int) v.getTag();
                if(i >= 0 && i < classEntries.size()) {
                    if(i == classEntries.size() - 1) {
                        open("SecurityGuard://dialMarket");
                    } else {
                        DialClassEntry  dialClassEntry = classEntries.get(i);
                        openClassPage(dialClassEntry.id, dialClassEntry.name);
                    }
                }
                break;
            case R.id.tv_see_more:
                // Opens the popular class; while none has been found the link is hidden.
                openClassPage(popularClassId, popularClassName);
                break;
            default:
                break;
        }
    }

    /**
     * The class id goes out as "PARAM" and the name as "PARAM2".
     */
    private void openClassPage(int id, String name) {
        Intent intent = Routers.resolve(getContext(), "SecurityGuard://dialClass");
        intent.putExtra("PARAM", id);
        intent.putExtra("PARAM2", name);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including opening a detail or class page, marks the data stale for the next
        // resume.
        needsRefresh = true;
    }

    private boolean needsRefresh;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag starts false, so the first resume after creation does not load anything here.
        if(needsRefresh) {
            LogHelper.info("刷新主页");
            needsRefresh = false;
            mAction.loadBpMainData();
        }
    }

    @Override
    public void showBpMain(List<DialClassEntry> classs, int count, List<DialEntity> all) {
        classEntries.clear();
        if(classs != null && !classs.isEmpty() ) {
            for(int i = 0; i < classs.size(); i++) {
                DialClassEntry classEntry = classs.get(i);
                if(i < 3) classEntries.add(classEntry);
                if(classEntry.is_popular == 1) {
                    popularClassId = classEntry.id;
                    popularClassName = classEntry.name;
                    LogHelper.info("热门推荐id：" + popularClassId);
                }
            }
        }
        // Because popularClassId is never reset, the link stays visible after a later load that
        // has no popular class.
        if(popularClassId > 0) {
            seeMoreView.setVisibility(View.VISIBLE);
        } else {
            seeMoreView.setVisibility(View.GONE);
        }
        // The trailing null entry is the "all classes" tile.
        classEntries.add(null);
        if(classAdapter != null) classAdapter.replaceData(classEntries);
        dialEntities.clear();
        if(all != null && !all.isEmpty()) {
            dialEntities.addAll(all);
        }
        // dialEntities is the adapter's own list, mutated in place, so a full data-set refresh is
        // enough.
        if(dialAdapter != null) dialAdapter.notifyDataSetChanged();
        // The count is placed before the unit string, for example 5 followed by the unit text.
        myDialText.setText(count + getString(R.string.ds_dw));
    }

    @Override
    public BpMainPresenter getAction() {
        return new BpMainPresenter(this);
    }
}
