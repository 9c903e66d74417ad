/*
 * Runs the reset-password-by-email screen. The user picks a server and a language from popups,
 * requests a verification code for an email address, and then submits the email together with a
 * six-digit code. A successful check opens ModifyPwdByEmailActivity with both values as extras.
 * serverSelected gates submission: onCreate reads it from preferences, and applyServer sets it.
 * serverIndex and languageIndex index the server and language lists and are checked against their
 * sizes before use.
 */
package com.lanlerio.aqsh.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lanlerio.aqsh.activity.ModifyPwdByEmailActivity;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.aqsh.ui.login.popup.LanguagePopup;
import com.lanlerio.aqsh.ui.login.popup.ServerPopup;
import com.lanlerio.aqsh.service.CoreService;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.view2.RegisterView;
import app.api.ApiClient;
import app.server.ServerConfig;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPwdPresenter extends BaseAction<RegisterView> implements TextWatcher, View.OnClickListener {

    /**
     * Gates submitVerifyCode; it is read from stored preferences in onCreate and set true by
     * applyServer once a server is applied.
     */
    public boolean serverSelected;
    /**
     * Index into LanguageOptions.primaryLanguages; it stays at 0 when the stored language matches
     * no entry.
     */
    private int languageIndex = 0;
    /**
     * Index into ServerConfig.servers, set by the server popup and by selectServer, and checked
     * against the list size in applyServer.
     */
    private int serverIndex;
    /**
     * Seconds left before the send-code button is enabled again; startCountdown sets it and counts
     * it down.
     */
    private int countdown;

    public ResetPwdPresenter(RegisterView view) {
        super(view);
    }

    /**
     * Applies serverIndex in several steps. It stores the index as a string under "ADGROUP" and
     * starts CoreService with the server's MQTT address. It then points ApiClient at the server's
     * base, collection and bind URLs, sends the subscribe notification, shows the server name and
     * marks a server as chosen. An out-of-range index only logs and leaves serverSelected
     * unchanged.
     */
    private void applyServer() {
        LogHelper.print("-----------选择了服务器----------------");
        if (serverIndex < ServerConfig.servers.size()) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(mView.getContext());
            preferenceStore.putString2("ADGROUP", String.valueOf(serverIndex));
            ServerConfig.Server server = ServerConfig.servers.get(serverIndex);
            LogHelper.print("-----------选定服务器----------------"+server.name);
            CoreService.start(mView.getContext(), server.mqttServer);
            ApiClient.setBaseUrl(server.baseUrl);
            ApiClient.setCollectionUrl(server.collectionUrl);
            ApiClient.setBindUrl(server.bindUrl);
            NotifyReceiver.sendSubscribe(mView.getContext());

            TextView serverView = mView.getErrorText();
            if (serverView != null) {
                serverView.setText(server.name);
            }

            serverSelected = true;
            AppHelper.markLocationServerChosen(preferenceStore);

        } else {
            LogHelper.debug("LiXian 请确定服务器位置标识？ serverIndex = " + serverIndex);
        }
    }

    private void selectServer(String baseUrl) {
        // Linear search for the server whose baseUrl equals the argument: with three servers where
        // the second matches, i stops at 1; if none match, i ends at the list size.
        int i = 0;
        while (i < ServerConfig.servers.size()) {
            if (ServerConfig.servers.get(i).baseUrl.equals(baseUrl)) {
                break;
            }
            i++;
        }
        // unknown server address: keep the current selection
        if (i >= ServerConfig.servers.size()) {
            return;
        }
        LogHelper.print("------------当前服务器为--------------" + baseUrl);
        serverIndex = i;
        applyServer();
    }

    private void applyLanguage() {
        if (languageIndex < LanguageOptions.primaryLanguages.size()) {
            LanguageEntry currentLanguage = LanguageOptions.primaryLanguages.get(languageIndex);

            LogHelper.print("----------onItemSelected----------- language: " + currentLanguage.code + ", " + currentLanguage.name);

            Resources resources = mView.getContext().getResources();
            Configuration configuration = resources.getConfiguration();
            // Compares locale strings, so choosing the language already in use leaves resources
            // untouched; resetForm still runs in either case.
            if (!currentLanguage.locale.toString().equals(configuration.locale.toString())) {
                //切换语言
                LogHelper.print("------语言环境改变了---------" + currentLanguage.locale);
                // The locale is stored in AppSettings and passed to ApiClient before the resource
                // configuration is updated and the language label is changed.
                AppSettings.getInstance().setLanguage(currentLanguage.locale.toString());
                //通知api设置语言
                ApiClient.setLanguage(currentLanguage);

                AppHelper.setConfigurationLocale(configuration, currentLanguage.locale);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                resources.flushLayoutCache();
                TextView languageView = mView.getTitleText();
                if (languageView != null) {
                    languageView.setText(currentLanguage.name);
                }
            }

            mView.resetForm();

        } else {
            LogHelper.debug("LiXian 请确定语言位置标识？ languageIndex = " + languageIndex);

        }
    }

    private void sendVerifyCode() {
        // The email is checked first for emptiness, which shows a toast, and then for format,
        // which sets a field error; a failed check returns before the loading dialog or any
        // request.
        String email = mView.getEmail().getText().toString();
        if (TextUtils.isEmpty(email)) {
            mView.showShortToast(R.string.no_empty);
            return;
        }
        if (!StringHelper.isValidEmail(email)) {
            mView.getEmail().setError(mView.getContext().getString(R.string.error_format));
            return;
        }
        mView.showLoadingDialog();
        // Requests the code on an IO thread with the value 396, which submitVerifyCode also
        // passes. The response is handled on the main thread: the server message is always
        // toasted, and only status 1 starts the resend countdown.
        registerSubscription("sendVCode", ApiClient.updateIntValue(email, 396)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        mView.showShortToast(baseResponse.message);
                        if (baseResponse.status == 1) {
                            LogHelper.print("发送验证码成功");
                            startCountdown();
                        }
                    }
                }));
    }

    private void showChooseServerDialog() {
        // A notice-only dialog with cancel hidden, shown when submission is tried before a server
        // is chosen.
        SgAlertDialog dialog = SgAlertDialog.newInstance(mView.getContext().getString(R.string.please_choose_server), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setCancelVisible(false).setEnsureText(R.string.i_know);
        dialog.show(mView.getSupportFragmentManager(), null);
    }

    private void startCountdown() {
        // The send-code button stays disabled for the whole countdown. Ticks start at once and
        // repeat every second: the first shows 120, and each later tick shows one less. The tick
        // after 1 finds countdown at 0, re-enables the button and restores its label, so the wait
        // lasts about 120 seconds.
        mView.getHintText().setEnabled(false);
        countdown = 120;
        registerSubscription("updateState", Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        if (countdown <= 0) {
                            mView.getHintText().setEnabled(true);
                            mView.getHintText().setText(R.string.get_verify_code);
                            // Throwing from onNext ends the interval stream, which stops further
                            // ticks once the count reaches zero.
                            throw new RuntimeException("重新发送验证码");
                        }
                        mView.getHintText().setText(String.format(Locale.getDefault(), mView.getContext().getString(R.string.format_verify_code), countdown));
                        countdown--;
                    }
                }));
    }

    private void submitVerifyCode() {
        // Server choice is checked before any input; without it only the notice dialog is shown.
        if (!serverSelected) {
            showChooseServerDialog();
            return;
        }
        String vCode = mView.getPasswordField().getText().toString();
        String email = mView.getEmail().getText().toString();
        if (TextUtils.isEmpty(vCode)) {
            mView.showShortToast(R.string.no_empty);
            return;
        }
        // Checks run in order: code empty, code not six digits, email empty, email format. Each
        // failure toasts and returns before the loading dialog appears.
        if (!StringHelper.isSixDigits(vCode)) {
            mView.showShortToast(R.string.error_format);
            return;
        }
        if (TextUtils.isEmpty(email)) {
            mView.showShortToast(R.string.no_empty);
            return;
        }
        if (!StringHelper.isValidEmail(email)) {
            mView.showShortToast(R.string.error_format);
            return;
        }
        mView.showLoadingDialog();
        registerSubscription("verifyVCode", ApiClient.verifyCode(email, vCode, 396)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // On status 1 the dialog closes, and the email and code go as "email" and
                        // "vcode" extras to ModifyPwdByEmailActivity, started from the view's
                        // context; any other status toasts the server message.
                        if (baseResponse.status == 1) {
                            mView.closeDialog();
                            Intent intent = new Intent(mView.getContext(), ModifyPwdByEmailActivity.class);
                            intent.putExtra("email", email);
                            intent.putExtra("vcode", vCode);
                            mView.getContext().startActivity(intent);
                        } else {
                            mView.showShortToast(baseResponse.message);
                        }

                    }
                }));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after edits to either field, because onCreate adds this watcher to both the email
        // and the code field.
        String email = mView.getEmail().getText().toString();
        String verifyCode = mView.getPasswordField().getText().toString();
        if (StringHelper.isValidEmail(email) && !TextUtils.isEmpty(verifyCode)) {
            mView.getNext().setEnabled(true);
        }

    }

    public void selectDefaultServer() {
        // If no configured server has this base URL, selectServer returns and the current choice
        // stays.
        selectServer("https://asia.api.example:8093");
    }

    public void initViews2() {
        TextView languageView = mView.getTitleText();
        if (languageView != null) {
            languageView.setOnClickListener(this);
        }
        TextView serverView = mView.getErrorText();
        if (serverView != null) {
            serverView.setOnClickListener(this);
        }

        PreferenceStore preferenceStore = PreferenceStore.getInstance(mView.getContext());
        // The stored language falls back to "en"; the loop stops at the first entry whose locale
        // string matches, shows its name and records its index.
        String language = preferenceStore.getStringOr("LANGUAGE", "en");
        int i;
        for (i = 0; i < LanguageOptions.primaryLanguages.size(); i++) {
            LanguageEntry languageEntry = LanguageOptions.primaryLanguages.get(i);
            if (languageEntry.locale.toString().equals(language)) {
                LogHelper.print("------------当前语言为--------------" + language);
                mView.getTitleText().setText(languageEntry.name);
                languageIndex = i;
                break;
            }
        }

        // With no server configured, the label asks for a choice; otherwise the base URL saved in
        // AppSettings is looked up, and the match is applied.
        if (!serverSelected) {
            mView.getErrorText().setText(R.string.please_choose);
        } else {
            selectServer(AppSettings.getInstance().getBaseUrl());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_sign_up_tv_server://选择服务器
                // Both popups cast the view to Activity, so the RegisterView given to this
                // presenter must be an Activity; each popup opens on the current index and applies
                // a selection immediately.
                ServerPopup serverPopup = new ServerPopup((Activity) mView, serverIndex);
                serverPopup.setOnServerSelectedListener(new ServerPopup.OnServerSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        serverIndex = index;
                        applyServer();
                    }
                });
                serverPopup.show(mView.getActivity().getWindow().getDecorView());
                break;
            case R.id.act_sign_up_tv_language:
                LanguagePopup languagePopup = new LanguagePopup((Activity) mView, languageIndex);
                languagePopup.setOnLanguageSelectedListener(new LanguagePopup.OnLanguageSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        languageIndex = index;
                        applyLanguage();
                    }
                });
                languagePopup.show(mView.getActivity().getWindow().getDecorView());
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be read before initViews2, which branches on serverSelected to decide whether to
        // restore the saved server.
        serverSelected = AppHelper.hasServerConfigured(PreferenceStore.getInstance(mView.getContext()));

        initViews2();
        registerOnClickListener(mView.getHintText(), new View.OnClickListener() {//发送验证码
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        registerOnClickListener(mView.getNext(), new View.OnClickListener() {//下一步
            @Override
            public void onClick(View v) {
                submitVerifyCode();
            }
        });
        mView.getEmail().addTextChangedListener(this);
        mView.getPasswordField().addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterSubscription("resetPwdAction");
    }

}
