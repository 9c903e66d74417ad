/*
 * Runs the login screen's language and server pickers and the notice shown before auto-login.
 * onCreate wires both labels to onClick and reads the FROM_OUT_LOGIN extra. onResume reloads
 * whether a server is configured and restores the stored language, then the stored server. A popup
 * choice writes languageIndex or serverIndex, and applyLanguage or applyServerByIndex pushes it
 * into resources, ApiClient, the core service and preferences. checkNotice calls proceedToLogin
 * directly on error, on a non-1 status, once a notice has been shown three times, or when opened
 * with FROM_OUT_LOGIN; a shown dialog calls it on click or after five seconds.
 */
package com.lanlerio.aqsh.presenter.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.fragment.NoticeDialog;
import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.aqsh.ui.login.popup.LanguagePopup;
import com.lanlerio.aqsh.ui.login.popup.ServerPopup;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.service.CoreService;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.common.core.BasePresenter;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.ContextHolder;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.NoticeResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import app.server.ServerConfig;
import app.api.ApiClient;

public class LoginPresenter extends BasePresenter<LoginActivity> implements View.OnClickListener {
    /**
     * True once applyServer has run or stored preferences report a configured server;
     * refreshSelection and the language listener use it to choose between restoring the server and
     * showing the "please choose" text.
     */
    public boolean serverSelected;
    /**
     * Position in LanguageOptions.primaryLanguages; restoreLanguage overwrites it only when the
     * stored locale matches an entry, otherwise the previous value (0 at first) is applied.
     */
    private int languageIndex = 0;
    /**
     * Position in ServerConfig.servers, defaulting to 0; applyServer persists it under ADGROUP, so
     * it must already match the server being applied.
     */
    private int serverIndex;

    /**
     * When true, checkNotice skips the notice request and goes straight to login.
     */
    private boolean fromOutLogin = false;

    public LoginPresenter(LoginActivity view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.initialize(mView.getContext().getApplicationContext());
        mView.getLanguageView().setOnClickListener(this);
        mView.getServerView().setOnClickListener(this);

        // The extra defaults to false when the launching intent does not carry it.
        fromOutLogin = mView.getActivity().getIntent().getBooleanExtra("FROM_OUT_LOGIN", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume so the labels follow the current preferences;
        // refreshSelection must run after this because it branches on serverSelected.
        serverSelected = AppHelper.hasServerConfigured(PreferenceStore.getInstance(mView.getContext()));
        refreshSelection();
    }

    public void checkNotice() {
        if (!fromOutLogin) {
            // The request runs on the io scheduler and delivers on the main thread because onNext
            // shows a dialog.
            registerSubscription("checkNoticeShown", ApiClient.getNotice(396)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetworkSubscriber<NoticeResponse>(mView) {
                        @Override
                        public void onNext(NoticeResponse noticeResponse) {
                            super.onNext(noticeResponse);

                            // Only status 1 enters the counter logic; any other status logs in at
                            // once.
                            if (noticeResponse.status == 1) {
                                PreferenceStore sp = PreferenceStore.getInstance(LoginPresenter.this.mView.getContext());
                                int noticeId = sp.getIntOr("NOTICE_ID", -1);
                                // A new notice id resets the display counter. Example: stored id 7
                                // with times 3, response id 8, so times becomes 0, id 8 is stored,
                                // times is bumped to 1 and the dialog shows.
                                if (noticeId != noticeResponse.noticeid) {
                                    sp.putInt2("NOTICE_TIMES", 0);
                                    sp.putInt2("NOTICE_ID", noticeResponse.noticeid);
                                }
                                int times = sp.getIntOr("NOTICE_TIMES", 0);
                                // The counter is written before showing, so one notice id is shown
                                // at most three times; the fourth response with the same id goes
                                // straight to login.
                                if (times < 3) {
                                    sp.putInt2("NOTICE_TIMES", ++times);
                                    final NoticeDialog n = NoticeDialog.newInstance(noticeResponse.notice, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            proceedToLogin();
                                        }
                                    });
                                    n.show(LoginPresenter.this.mView.getSupportFragmentManager(), "notice");
                                    // After five seconds the dialog is closed and login proceeds,
                                    // but only if it is still visible, so the timer does nothing
                                    // once the dialog is gone.
                                    LoginPresenter.this.registerSubscription("closeDialogTask", Observable.timer(5, TimeUnit.SECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new BaseSubscriber<Long>() {
                                                @Override
                                                public void onNext(Long aLong) {
                                                    super.onNext(aLong);
                                                    if (n.isVisible()) {
                                                        n.dismiss();
                                                        proceedToLogin();
                                                    }
                                                }
                                            }));
                                } else {
                                    proceedToLogin();
                                }
                            } else {
                                proceedToLogin();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed notice request still continues to login, so the notice
                            // never blocks it.
                            super.onError(e);
                            proceedToLogin();
                        }
                    }));
        } else {
            proceedToLogin();
        }
    }

    private void proceedToLogin() {
        mView.autoLoginIfReady();
    }

    public void selectAsiaServer() {
        String asiaServerUrl = "https://asia.watchserver.example:8093";
        // Exact string match against each server's baseUrl; if none matches, serverIndex and the
        // applied server stay unchanged.
        selectServerByUrl(asiaServerUrl);
    }

    private void selectServerByUrl(String targetUrl) {
        // Stops at the first entry whose baseUrl equals targetUrl.
        for (int i = 0; i < ServerConfig.servers.size(); ++ i) {
            if (ServerConfig.servers.get(i).baseUrl.equals(targetUrl)) {
                LogHelper.info("------------当前服务器为--------------" + targetUrl);
                serverIndex = i;
                applyServerByIndex();
                break;
            }
        }
    }

    public void subscribeAuthorChange() {
        // Forwards only UserDeviceListEvent instances whose code is 101 to the view's
        // onAuthorityResult.
        registerSubscription("registerAuthorChange", EventBus.getInstance().ofType(UserDeviceListEvent.class)
                .filter(new Func1<UserDeviceListEvent, Boolean>() {
                    @Override
                    public Boolean call(UserDeviceListEvent userDeviceListEvent) {
                        return userDeviceListEvent.code == 101 ;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<UserDeviceListEvent>() {
                    @Override
                    public void onNext(UserDeviceListEvent userDeviceListEvent) {
                        super.onNext(userDeviceListEvent);

                        LoginPresenter.this.mView.onAuthorityResult(userDeviceListEvent);
                    }
                }));
    }

    public void applyServer(ServerConfig.Server serviceItem) {
        PreferenceStore sp = PreferenceStore.getInstance(mView.getContext());
        // Stores serverIndex, not the position of serviceItem, so callers must set serverIndex
        // first as applyServerByIndex does.
        sp.putString2("ADGROUP", String.valueOf(serverIndex));
        LogHelper.info("-----------选定服务器----------------" + serviceItem.baseUrl);

        // Switches the service connection and all three API URLs together, so later requests and
        // the collection and bind URLs point at the same server.
        CoreService.start(mView.getContext(), serviceItem.mqttServer);
        ApiClient.setBaseUrl(serviceItem.baseUrl);
        ApiClient.setCollectionUrl(serviceItem.collectionUrl);
        ApiClient.setBindUrl(serviceItem.bindUrl);

        NotifyReceiver.sendSubscribe(mView.getContext());
        TextView serverView = mView.getServerView();
        if (serverView != null) {
            serverView.setText(serviceItem.name);
        }

        // Set after the switch so a later language change re-applies this server instead of
        // resetting its label.
        serverSelected = true;
        AppHelper.markLocationServerChosen(sp);
    }

    private void clearTokenCache() {
        LogHelper.debug("ZhangSan -----服务端切换后删除缓存厂商token");
        // Empties TOKEN_UPLOAD_TIME; in this class it runs only after a pick from the server
        // popup.
        PreferenceStore.getInstance(mView.getContext()).putString2("TOKEN_UPLOAD_TIME", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_login_tv_language:
                // Each popup opens at the current index; its listener stores the new index before
                // applying it.
                LanguagePopup languagePopup = new LanguagePopup(mView, languageIndex);
                languagePopup.setOnLanguageSelectedListener(new LanguagePopup.OnLanguageSelectedListener() {
                    @Override
                    public void onItemSelected(int i) {
                        languageIndex = i;
                        applyLanguage();

                        // After a language change the server label is filled in again from the
                        // stored server, or reset to "please choose" when none is selected.
                        if (serverSelected) {
                            restoreServer();
                        } else {
                            mView.getServerView().setText(R.string.please_choose);
                        }
                    }
                });
                languagePopup.show(mView.getBaseActivity().getWindow().getDecorView());
                break;

            case R.id.act_login_tv_server:
                ServerPopup serverPopup = new ServerPopup(mView, serverIndex);
                serverPopup.setOnServerSelectedListener(new ServerPopup.OnServerSelectedListener() {
                    @Override
                    public void onItemSelected(int i) {
                        serverIndex = i;
                        // Applies the picked server, then sets the test-server label and clears
                        // the stored token time.
                        applyServerByIndex();
                        mView.getTestServerView().setText("click change to test server");
                        clearTokenCache();
                    }
                });
                serverPopup.show(mView.getBaseActivity().getWindow().getDecorView());
                break;
        }
    }

    private void refreshSelection() {
        // Language is restored before the server, so the server label is set after refreshTexts
        // has run.
        restoreLanguage();
        if (!serverSelected) {
            mView.getServerView().setText(R.string.please_choose);
        } else {
            restoreServer();
        }
    }

    private void applyLanguage() {
        // An out-of-range index is logged and the method returns without touching the label,
        // configuration or refreshTexts.
        if (languageIndex >= LanguageOptions.primaryLanguages.size()) {
            LogHelper.error("ZhangSan 请确定语言位置标识？ languageIndex = " + languageIndex);
            return;
        }

        LanguageEntry languageEntry = LanguageOptions.primaryLanguages.get(languageIndex);
        LogHelper.info("----------onItemSelected----------- language: " + languageEntry.code + ", " + languageEntry.name);
        TextView languageView = mView.getLanguageView();
        if (languageView != null) {
            languageView.setText(languageEntry.name);
        }

        Resources res = mView.getContext().getResources();
        Configuration conf = res.getConfiguration();
        // Locales are compared by their toString form, for example en_US, and the configuration is
        // changed only when they differ.
        if (!languageEntry.locale.toString().equals(conf.locale.toString())) {
            LogHelper.info("------语言环境改变了---------" + languageEntry.locale);
            AppSettings.getInstance().setLanguage(languageEntry.locale.toString());
            ApiClient.setLanguage(languageEntry);
            // The old direction must be read before setConfigurationLocale changes conf, because
            // conf is the same object that gets updated.
            int oldDir = TextUtils.getLayoutDirectionFromLocale(conf.locale);

            int newDir = TextUtils.getLayoutDirectionFromLocale(languageEntry.locale);
            AppHelper.setConfigurationLocale(conf, languageEntry.locale);
            res.updateConfiguration(conf, res.getDisplayMetrics());
            res.flushLayoutCache();
            //布局方向改变时重启页面
            if (oldDir != newDir) {
                LogHelper.warn("------语言环境改变了,重启---------");
                Intent intent = mView.getIntent();
                mView.finish();
                mView.startActivity(intent);
            }
        }

        // Runs even when the activity was just restarted or the locale did not change.
        mView.refreshTexts();
    }

    /**
     * If the stored language matches no entry, languageIndex keeps its current value and that
     * language is applied.
     */
    private void restoreLanguage() {
        String oldLanguage = AppSettings.getInstance().getLanguage();

        for (int i = 0; i < LanguageOptions.primaryLanguages.size(); ++i) {
            if (LanguageOptions.primaryLanguages.get(i).locale.toString().equals(oldLanguage)) {
                LogHelper.info("------------当前语言为--------------" + oldLanguage);
                languageIndex = i;
                break;
            }
        }
        applyLanguage();
    }

    private void restoreServer() {
        String oldServer = AppSettings.getInstance().getBaseUrl();

        for (int i = 0; i < ServerConfig.servers.size(); ++i) {
            ServerConfig.Server serviceItem = ServerConfig.servers.get(i);
            if (!TextUtils.isEmpty(serviceItem.baseUrl) && !TextUtils.isEmpty(oldServer)) {
                String[] areaBase = serviceItem.baseUrl.split(":");
                String[] serBase = oldServer.split(":");
                if (areaBase.length == 3 && serBase.length == 3 && areaBase[1].equals(serBase[1])) {
                    LogHelper.debug("areaBase[1]:" + areaBase[1] + ",serBase[1]:" + serBase[1]);
                    LogHelper.debug("serviceIndex:" + i + "------------当前服务器为--------------" + serviceItem.baseUrl
                            + ",old服务器:" + oldServer);
                    serverIndex = i;
                    // If no entry matches, serverIndex keeps its previous value and that server is
                    // applied below.
                    break;
                }
            }
        }
        //适配深圳服务器
        if (serverIndex == 0 && "https://sz.watchserver.example:8093".equals(oldServer)) {
            LogHelper.debug("当前是深圳服务器");
        } else {
            applyServerByIndex();
        }
    }

    private void applyServerByIndex() {
        LogHelper.info("-----------选择了服务器----------------" + serverIndex);
        // An index past the end is logged and ignored, leaving the current server in place.
        if (serverIndex >= ServerConfig.servers.size()) {
            LogHelper.error("ZhangSan 请确定服务器位置标识？ serverIndex = " + serverIndex);
            return;
        }
        ServerConfig.Server serviceItem = ServerConfig.servers.get(serverIndex);
        applyServer(serviceItem);
    }
}
