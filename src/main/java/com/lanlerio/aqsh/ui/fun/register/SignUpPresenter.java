/*
 * Drives the sign-up screen. It wires the language and server labels to popups, applies a chosen
 * server by pointing CoreService and the ApiClient URLs at that server's endpoints, and applies a
 * chosen language by rewriting the resources' locale. onCreate first reads whether a server was
 * already configured; loadRegionList then restores the stored language index and either shows a
 * prompt or re-applies the server whose base URL matches the saved settings. Sign-up and captcha
 * requests run on the io scheduler, deliver results to the view on the main thread, and are
 * registered under fixed keys. languageIndex and serverIndex are shared between the popups, which
 * preselect them, and the apply methods that read them.
 */
package com.lanlerio.aqsh.ui.fun.register;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.aqsh.ui.login.popup.LanguagePopup;
import com.lanlerio.aqsh.ui.login.popup.ServerPopup;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.service.CoreService;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.CreateImgCheckCodeInfoResponse;
import com.lanlerio.securitysdk.response.SignUpResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.server.ServerConfig;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignUpPresenter extends BaseAction<SignUpView> implements SignUpAction, View.OnClickListener{

    /**
     * Index into LanguageOptions.primaryLanguages; it stays 0, the first entry, when no stored
     * language matches in loadRegionList.
     */
    private int languageIndex = 0;
    /**
     * Index into ServerConfig.servers; selectServer or the server popup must set it before
     * applyServer reads it.
     */
    private int serverIndex;

    /**
     * Set from the preference store in onCreate and set true after a successful applyServer;
     * loadRegionList uses it to choose between the prompt text and re-applying the saved server.
     */
    public boolean serverChosen = false;

    SignUpPresenter(SignUpView view) {
        super(view);
    }

    /**
     * An index outside ServerConfig.servers only logs, and no state changes. A valid index is
     * saved, the service is started with that server's MQTT address, the three ApiClient URLs are
     * switched, the subscribe call goes out, and the label shows the server name.
     */
    private void applyServer() {
        LogHelper.print("-----------选择了服务器----------------");
        if (serverIndex < ServerConfig.servers.size()) {
            PreferenceStore store = PreferenceStore.getInstance(mView.getContext());
            // Stored as a decimal string, so index 2 is saved as "2".
            store.putString2("ADGROUP", String.valueOf(serverIndex));
            ServerConfig.Server server = ServerConfig.servers.get(serverIndex);
            LogHelper.print("-----------选定服务器----------------" + server.name);
            CoreService.start(mView.getContext(), server.mqttServer);
            ApiClient.setBaseUrl(server.baseUrl);
            ApiClient.setCollectionUrl(server.collectionUrl);
            ApiClient.setBindUrl(server.bindUrl);
            NotifyReceiver.sendSubscribe(mView.getContext());
            TextView textView = mView.getServerView();
            if (null != textView) {
                textView.setText(server.name);
            }
            // The choice is recorded both in this field and in the preference store.
            serverChosen = true;
            AppHelper.markLocationServerChosen(store);
        } else {
            LogHelper.debug("Qiming 请确定服务器位置标识？ serverIndex = " + serverIndex);
        }
    }

    /**
     * Linear scan for the first server whose baseUrl equals the argument exactly. With no match,
     * serverIndex keeps its old value and applyServer is not called. If the second entry matches,
     * serverIndex becomes 1 and that server is applied.
     */
    private void selectServer(String baseUrl) {
        for (int i = 0; i < ServerConfig.servers.size(); i++) {
            if (ServerConfig.servers.get(i).baseUrl.equals(baseUrl)) {
                LogHelper.print("------------当前服务器为--------------" + baseUrl);
                serverIndex = i;
                applyServer();
                break;
            }
        }
    }

    // 设置语言
    private void applyLanguage() {
        // Only in-range indices are applied. Picking the language that is already active skips the
        // locale update but still refreshes the hints.
        if (languageIndex < LanguageOptions.primaryLanguages.size()) {
            LanguageEntry language = LanguageOptions.primaryLanguages.get(languageIndex);
            LogHelper.print("----------onItemSelected----------- language: " + language.code + ", " + language.name);

            Resources resources = mView.getContext().getResources();
            Configuration config = resources.getConfiguration();
            // Locale strings are compared, so "en" against a current "en" counts as unchanged and
            // nothing is rewritten.
            if (!language.locale.toString().equals(config.locale.toString())) {
                LogHelper.print("------语言环境改变了---------" + language.locale);

                // The new locale is saved in AppSettings and given to ApiClient before the
                // resource configuration is updated, so later requests and later inflated layouts
                // use the same language.
                AppSettings.getInstance().setLanguage(language.locale.toString());
                ApiClient.setLanguage(language);
                AppHelper.setConfigurationLocale(config, language.locale);
                resources.updateConfiguration(config, resources.getDisplayMetrics());
                resources.flushLayoutCache();

                TextView textView = mView.getLanguageView();
                if (null != textView) {
                    textView.setText(language.name);
                }
            }
            // Runs after every in-range pick, whether or not the locale changed, so the view
            // re-reads its hint texts.
            mView.refreshHints();
        } else {
            LogHelper.debug("Qiming 请确定语言位置标识？ languageIndex = " + languageIndex);
        }
    }

    /**
     * Applies the server whose base URL equals this fixed address; if no configured server has it,
     * nothing happens.
     */
    public void useDefaultServer() {
        selectServer("https://asia.watchcloud.example:8093");
    }

    @Override
    public void loadRegionList() {
        TextView tvLanguage = mView.getLanguageView();
        if (null != tvLanguage) {
            tvLanguage.setOnClickListener(this);
        }

        TextView tvServer = mView.getServerView();
        if (null != tvServer) {
            tvServer.setOnClickListener(this);
        }

        PreferenceStore store = PreferenceStore.getInstance(mView.getContext());
        // The saved language falls back to "en" and is matched against each entry's locale string.
        // If no entry matches, languageIndex and the label stay as they were.
        String lang = store.getStringOr("LANGUAGE", "en");
        for (int i = 0; i < LanguageOptions.primaryLanguages.size(); i++) {
            LanguageEntry primaryLanguage = LanguageOptions.primaryLanguages.get(i);
            if (primaryLanguage.locale.toString().equals(lang)) {
                LogHelper.print("------------当前语言为--------------" + lang);
                mView.getLanguageView().setText(primaryLanguage.name);
                languageIndex = i;
                break;
            }
        }
        // Without a chosen server the label asks the user to pick one. Otherwise selectServer
        // re-applies the saved base URL, which restarts the service and resets the ApiClient URLs.
        if (!serverChosen) {
            mView.getServerView().setText(R.string.please_choose);
        } else {
            selectServer(AppSettings.getInstance().getBaseUrl());
        }

    }

    @Override
    public void submitSignUp(final String account, final String password, String code, String verifyCode) {
        mView.showLoadingDialog();

        Subscription imgSignUpVCode = ApiClient.signUp(account, code, password, "1.0.0", 396, "YOUR_APP_KEY", "YOUR_CUSTOMER_CODE", verifyCode, DeviceUtils.getImei(mView.getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<SignUpResponse>() {
                    @Override
                    public void onNext(SignUpResponse signUpResponse) {
                        super.onNext(signUpResponse);
                        mView.closeDialog();
                        // Only status 1 is success: the user id and account are stored on the
                        // app's current user before onSignUpSuccess. Any other status, for example
                        // 0, goes to onSignUpError with the status, the message and the whole
                        // response.
                        if (signUpResponse.status == 1) {
                            mView.getApp().getCurrentUser().userId = signUpResponse.user_id;
                            mView.getApp().getCurrentUser().loginname = account;
                            mView.onSignUpSuccess(account, password);
                        } else {
                            mView.onSignUpError(account, password, signUpResponse.status, signUpResponse.message, signUpResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.closeDialog();
                    }
                });
        // Kept under the key "verifyVCode" in the base action.
        registerSubscription("verifyVCode", imgSignUpVCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_sign_up_tv_language:
                LanguagePopup languageDialog = new LanguagePopup((Activity) mView, languageIndex);
                languageDialog.setOnLanguageSelectedListener(new LanguagePopup.OnLanguageSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        languageIndex = index;
                        applyLanguage();
                    }
                });
                //noinspection ConstantConditions
                languageDialog.show(mView.getActivity().getWindow().getDecorView());
                break;
            case R.id.act_sign_up_tv_server:
                ServerPopup serverDialog = new ServerPopup((Activity) mView, serverIndex);
                serverDialog.setOnServerSelectedListener(new ServerPopup.OnServerSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        serverIndex = index;
                        applyServer();
                    }
                });
                serverDialog.show(mView.getActivity().getWindow().getDecorView());
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStore store = PreferenceStore.getInstance(mView.getContext());
        serverChosen = AppHelper.hasServerConfigured(store);
        loadRegionList();
    }

    @Override
    public void fetchCaptcha(final String code) {
        Subscription subscribe = ApiClient.getCaptchaInfo("YOUR_CUSTOMER_CODE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CreateImgCheckCodeInfoResponse>() {
                    @Override
                    public void onNext(CreateImgCheckCodeInfoResponse res) {
                        super.onNext(res);
                        mView.showImageCode(res);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showImageCode(null);
                    }
                });
        registerSubscription("sendImgVCode", subscribe);
    }

}
