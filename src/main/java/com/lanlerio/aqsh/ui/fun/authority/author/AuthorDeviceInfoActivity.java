/*
 * The page never fetches data itself. loadRequests asks AuthorityRequestManager to load, and the
 * answers come back as UserDeviceListEvent on the app EventBus. They are filtered to code 101 and
 * moved to the main thread, where onAuthorEvent copies them into applyInfos or waitingInfos and
 * redraws the matching ArrayAdapter. Each list and its adapter rows keep the same order, so a
 * tapped row index is also an index into applyInfos. The subscription is set up in onCreate, so it
 * is in place before onResume starts the first load.
 */
package com.lanlerio.aqsh.ui.fun.authority.author;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.ui.fun.authority.authorModel.AuthorityRequestManager;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 设备授权：上面是其他用户申请关注我管理的设备 (tap one to allow or refuse it), 下面是我申请关注、
 * 等待监护人同意的设备. Both lists come from AuthorityRequestManager through UserDeviceListEvent
 * (position 1 and 2) and are reloaded on every resume and after an allow or refuse (position 3).
 * The boolean "PARAM" is true when the login opened this page because the user has no device
 * yet, only waiting requests; once none is waiting any more (approved or refused), the user is
 * sent back to the login so the granted device list is loaded.
 */
@Router(value = "author/device", booleanParams = "PARAM")
public class AuthorDeviceInfoActivity extends BaseActivity<PageLifecycle> {

    /**
     * Hold the UserDeviceInfo behind each adapter row; the adapters hold only the display strings.
     */
    private final List<UserDeviceInfo> applyInfos = new ArrayList<>();
    private final List<UserDeviceInfo> waitingInfos = new ArrayList<>();
    private ArrayAdapter<String> applyAdapter;
    private ArrayAdapter<String> waitingAdapter;
    private TextView applyTitle;
    private TextView waitingTitle;
    /**
     * fromLogin comes from the PARAM extra. hadWaiting turns true once a non-empty waiting list
     * arrives, so an empty list sends the user back to login only after waiting requests had been
     * seen, not when the first load already finds none.
     */
    private boolean fromLogin;
    private boolean hadWaiting;

    @Override
    public int getLayoutId() {
        return R.layout.act_author_device_info;
    }

    @Override
    protected void initViews() {
        super.initViews();
        applyTitle = findViewById(R.id.author_apply_title);
        waitingTitle = findViewById(R.id.author_wait_title);
        ListView applyList = findViewById(R.id.author_apply_list);
        ListView waitingList = findViewById(R.id.author_wait_list);
        applyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        waitingAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        applyList.setAdapter(applyAdapter);
        waitingList.setAdapter(waitingAdapter);
        applyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped request is handled first, then the others in list order.
                List<UserDeviceInfo> infos = new ArrayList<>(applyInfos.size());
                // Example: with requests A, B, C and a tap on B, showApplyRequests gets B, A, C.
                infos.add(applyInfos.get(position));
                for (int i = 0; i < applyInfos.size(); i++) {
                    if (i != position) {
                        infos.add(applyInfos.get(i));
                    }
                }
                AuthorityRequestManager.getInstance().showApplyRequests(infos, AuthorDeviceInfoActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.wait_author);
        fromLogin = getIntent().getBooleanExtra("PARAM", false);
        registerSubscription("authorList", EventBus.getInstance().ofType(UserDeviceListEvent.class)
                .filter(new Func1<UserDeviceListEvent, Boolean>() {
                    @Override
                    public Boolean call(UserDeviceListEvent event) {
                        // Events with any other code are ignored here.
                        return event.code == 101;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UserDeviceListEvent>() {
                    @Override
                    public void onNext(UserDeviceListEvent event) {
                        super.onNext(event);
                        onAuthorEvent(event);
                    }
                }));
        // Draws the empty lists straight away, so the apply title shows a count of 0 until the
        // first event.
        showApplyInfos();
        showWaitingInfos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRequests();
    }

    private void loadRequests() {
        AuthorityRequestManager.getInstance().loadApplyRequests();
        AuthorityRequestManager.getInstance().loadWaitingRequests();
    }

    private void onAuthorEvent(UserDeviceListEvent event) {
        // A null device list is ignored and the current rows stay; an empty list clears them.
        if (event.position == 1 && event.devices != null) {
            applyInfos.clear();
            applyInfos.addAll(event.devices);
            showApplyInfos();
        } else if (event.position == 2 && event.devices != null) {
            waitingInfos.clear();
            waitingInfos.addAll(event.devices);
            showWaitingInfos();
            if (!waitingInfos.isEmpty()) {
                hadWaiting = true;
            } else if (fromLogin && hadWaiting) {
                // Happens only when the page was opened from login; finish removes this page so
                // Back does not return to it.
                open("SecurityGuard://login");
                finish();
            }
        } else if (event.position == 3) {
            // An allow or refuse went through: the remaining requests are fetched again.
            AuthorityRequestManager.getInstance().loadApplyRequests();
        }
    }

    private void showApplyInfos() {
        applyTitle.setText(getString(R.string.authority_applys_count, applyInfos.size()));
        applyAdapter.clear();
        for (UserDeviceInfo info : applyInfos) {
            // The nickname from the app's own device list wins; info.nickname is used only when
            // the app does not have the device.
            Device device = getApp().getDeviceByDid(info.did);
            applyAdapter.add(getString(R.string.authority_request_nickname, device != null ? device.nickname : info.nickname)
                    + "\n" + info.login_name
                    + "\n" + getString(R.string.authority_family_role, info.rolename));
        }
        applyAdapter.notifyDataSetChanged();
    }

    private void showWaitingInfos() {
        waitingTitle.setText(R.string.wait_author);
        waitingAdapter.clear();
        for (UserDeviceInfo info : waitingInfos) {
            // The first line is the guardian, or root_login_name when there is none; the second is
            // the device nickname, or its did.
            waitingAdapter.add(getString(R.string.wait_for_author, info.guardian != null ? info.guardian : info.root_login_name)
                    + "\n" + (info.nickname != null ? info.nickname : info.did));
        }
        waitingAdapter.notifyDataSetChanged();
    }
}
