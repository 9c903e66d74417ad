/*
 * Shows the current device's card friends in a pull-to-refresh list and lets the user open the
 * interaction details or edit the device's own card. CardFriendsPresenter, returned by getAction,
 * loads the device's card and its friends, and hands them back through showDeviceCard and
 * showDeviceCards. The friends list is one shared instance: the adapter renders it and the details
 * screen receives it. boundCard holds the device's own card, first from the server and later from
 * the edit screen's result, and decides whether that screen opens pre-filled.
 */
package com.lanlerio.aqsh.ui.fun.newfriends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.adapter.NewFriendsAdapter;
import com.lanlerio.aqsh.data.entity.DeviceCardEntry;
import com.lanlerio.aqsh.popup.ArtSortPopup;
import com.lanlerio.aqsh.ui.common.core.BaseStatusLayoutActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.newfriends.action.CardFriendsPresenter;
import com.lanlerio.aqsh.ui.fun.newfriends.view.DeviceCardView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 新伙伴
 */
@Router("new_friends")
public class NewFriendsActivity extends BaseStatusLayoutActivity<CardFriendsPresenter> implements DeviceCardView, View.OnClickListener {

    /**
     * Built over the friends list itself, so it always renders whatever showDeviceCards last put
     * into that list.
     */
    private NewFriendsAdapter adapter;
    private SwipeToLoadLayout refreshLayout;
    /**
     * Cleared and refilled in place, never reassigned, because the adapter and the details screen
     * intent both use this same instance.
     */
    private ArrayList<DeviceCardEntry> friends = new ArrayList<>();
    /**
     * Stays null until the server answers or the edit screen returns a result, and it keeps a null
     * server reply as null.
     */
    private DeviceCardEntry boundCard;
    /**
     * onActivityResult matches the literal 1000 rather than this field, so the two values must
     * change together.
     */
    private final int requestCode = 1000;


    /**
     * True only when the entry is non-null and both name and phone are non-empty. For example, a
     * name with an empty phone gives false.
     */
    private boolean isCardComplete(DeviceCardEntry cardEntry) {
        return cardEntry != null && !TextUtils.isEmpty(cardEntry.name) && !TextUtils.isEmpty(cardEntry.phone);
    }

    /**
     * Confirming opens the card edit screen for a result with requestCode, so the edited card
     * comes back through onActivityResult.
     */
    private void showBindPhoneDialog() {
        SgAlertDialog dialog = SgAlertDialog.newInstance(getContext().getString(R.string.bind_phone_tip), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForResult("SecurityGuard://baby_card", requestCode);
            }
        });
        dialog.setCancelText(R.string.auto_start_cancel);
        dialog.setEnsureText(R.string.set_now);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void showDeviceCards(List<DeviceCardEntry> cards) {
        // Stopped first so the spinner also ends when the reply is empty or failed.
        refreshLayout.setRefreshing(false);
        friends.clear();
        // A null list from the presenter counts as empty and leads to the empty layout.
        if (cards != null) {
            friends.addAll(cards);
        }

        if (friends.isEmpty()) {
            getManager().showEmpty();
        } else {
            getManager().showContent();
        }

        adapter.replaceData(friends);
    }

    @Override
    public CardFriendsPresenter getAction() {
        return new CardFriendsPresenter(this);
    }

    /**
     * Also stores null. A null or incomplete card, including the null passed after a failed load,
     * triggers the bind prompt.
     */
    @Override
    public void showDeviceCard(DeviceCardEntry deviceCardEntry) {
        boundCard = deviceCardEntry;
        if (!isCardComplete(deviceCardEntry)) {//没有设置卡信息,弹框提示
            showBindPhoneDialog();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        //初始化更多的图片按钮
        ImageView iv = findViewById(R.id.title_right_iv);
        // The layout may not contain this view, so the more button is set up only when it is
        // found.
        if (iv != null) {
            iv.setImageResource(R.drawable.icon_more);
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(this);
        }

        refreshLayout = findViewById(R.id.refresh_layout);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NewFriendsAdapter(getContext(), friends);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads only the friends list, not the device's own card.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAction.loadCardFriends();
            }
        });
    }


    /**
     * On RESULT_OK with a "PARAM" card, only name and phone are copied into boundCard, creating it
     * if none exists. Any other fields it already has are kept. Other results leave it unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK && data != null) {
                    DeviceCardEntry cardEntry = data.getParcelableExtra("PARAM");
                    if (cardEntry != null) {
                        if (boundCard == null) {
                            boundCard = new DeviceCardEntry();
                        }

                        boundCard.name = cardEntry.name;
                        boundCard.phone = cardEntry.phone;
                    }
                }
                break;
        }
    }

    /**
     * This activity is also passed to ArtSortPopup.show, and the tv_art_sx_by_read and
     * tv_art_sx_by_time cases handle the ids of the popup's two entries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_iv:
                ArtSortPopup.show(v, getContext(), this);
                break;
            case R.id.tv_art_sx_by_read: //互动明细
                LogHelper.info("互动明细");
                Intent i = Routers.resolve(getContext(), "SecurityGuard://device_interact");
                // Passes the currently shown friends under "PARAM". If the list has not loaded
                // yet, it is passed empty.
                i.putParcelableArrayListExtra("PARAM", friends);
                startActivity(i);
                break;
            case R.id.tv_art_sx_by_time:
                Intent intent = Routers.resolve(getContext(), "SecurityGuard://baby_card");
                // The edit screen gets the "card" extra only for a complete card, so a partial
                // card opens it blank.
                if (isCardComplete(boundCard)) {
                    intent.putExtra("card", boundCard);
                }
                startActivityForResult(intent, requestCode);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.touch_friends_new);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_newfriends;
    }

    @Override
    public int getEmptyLayoutId() {
        // Shown when showDeviceCards calls showEmpty for an empty friends list.
        return R.layout.empty_newfriends;
    }

    @Override
    public int getStatusViewId() {
        return R.id.status_layout;
    }
}
