/*
 * Runs the login screen: it restores the saved account, password and auto-login choice from
 * preferences, checks the input and sends ApiClient.login. The map step runs on an IO thread and,
 * for statuses 1 and 4, stores the session, the user record and the device lists before the result
 * moves to the main thread. There the subscriber picks an outcome by status: it opens home, shows
 * a dialog, or throws an exception that onError turns into a toast or an upgrade dialog. The
 * presenter in mAction holds serverSelected and is asked to pick a server on the first resume and
 * on each resume after a stop. An agreement checkbox blocks every login until it is ticked, and
 * hidden test-server and log controls appear when a preference flag is set.
 */
package com.lanlerio.aqsh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.material.internal.CheckableImageButton;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.dao.UserDao;
import com.lanlerio.aqsh.data.entity.MemberInfoEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.DevicePositionEvent;
import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.events.UserEvent;
import com.lanlerio.aqsh.presenter.login.LoginPresenter;
import com.lanlerio.aqsh.core.error.ErrorCodeException;
import com.lanlerio.aqsh.core.error.ErrorDetailException;
import com.lanlerio.aqsh.main.LogListActivity;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.common.fragment.ShellDialogFragment;
import com.lanlerio.aqsh.ui.fun.authority.authorModel.AuthorityRequestManager;
import com.lanlerio.aqsh.ui.fun.member.StyledClickableSpan;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.aqsh.utils.ConfigManager;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.PolicyPageOpener;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.statusbar.StatusBarHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.securitysdk.response.UserLoginResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.log.LogManager;

import app.api.ApiClient;
import app.server.ServerConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Router("login")
public class LoginActivity extends BaseActivity<LoginPresenter> implements PageView, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Input and label views bound in initViews; onCreate and refreshTexts read them, so they must
     * be bound before either runs.
     */
    EditText accountInput;
    EditText passwordInput;
    CheckBox autoLoginCheckBox;
    TextView forgetPasswordView;
    TextView registerView;
    Button loginButton;
    TextView languageView;
    TextView serverView;
    TextView areaView;
    TextView languageLabelView;
    TextView protocolView;

    /**
     * Eye button that toggles whether the password text is shown.
     */
    private CheckableImageButton passwordModeToggle;
    /**
     * Created in onCreate; saveLoginData uses it to store the logged-in user.
     */
    private UserDao userStore;
    /**
     * Shared preference store created in onCreate, holding the saved account, password, auto-login
     * and agreement flags.
     */
    private PreferenceStore preferences;
    /**
     * Mirrors the agreement checkbox; onCreate loads it from CHECKED_USE_PROTOCOL and
     * onCheckedChanged keeps both in step.
     */
    private boolean userAgreementChecked = false;
    /**
     * Starts true so the first onResume runs checkLoginAction; onResume clears it and onStop sets
     * it again.
     */
    private boolean skipNextResumeCheck = true;
    /**
     * Bound in onCreate rather than initViews; it is only clickable when the test panel is shown.
     */
    private TextView testServerView;
    private static void setUmengReportEnabled(PageView activity, boolean enabled) {
    }

    /**
     * Gates run in a fixed order: a chosen server, then the ticked agreement, then the account
     * format, then the password length; the first failure shows its message and returns without
     * any network call.
     */
    private void attemptLogin() {
        if (!mAction.serverSelected) {
            showChooseServerDialog();
            return;
        }
        // 先判断是否已同意用户使用协议
        if (!userAgreementChecked) {
            showShortToast(R.string.privacy_tip);
            return;
        }
        // The account is taken as typed, while the password is trimmed, so spaces around the
        // password are dropped before it is checked and sent.
        final String account = accountInput.getText().toString();
        final String password = passwordInput.getText().toString().trim();
        // 验证是否通过
        if (!(account.matches("^([a-zA-Z0-9]){4,30}$") || StringHelper.isValidEmail(account))) {
            accountInput.setError(getString(R.string.phone_or_email));
            return;
        }
        accountInput.setError(null);
        // After trimming, a password such as "abc12" (five characters) is rejected, while "abc123"
        // passes.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            passwordInput.setError(getString(R.string.password_format_error));
            return;
        }
        passwordInput.setError(null);
        showLoadingDialog(R.string.login_logining);
        ApiClient.clearCookieCache();
        // subscribeOn(Schedulers.io()) makes both the request and the map step below run on an IO
        // thread, and observeOn moves onNext and onError to the main thread, so the map step must
        // not touch views.
        registerSubscription("loginAction", ApiClient.login(account, password, "YOUR_APP_ID", 396, "1.0.0", 1)
                .map(new Func1<UserLoginResponse, UserLoginResponse>() {
                    @Override
                    public UserLoginResponse call(UserLoginResponse response) {
                        // Only statuses 1 and 4 store session state; every other status passes
                        // through unchanged for onNext to handle.
                        if(response.status == 1 || response.status == 4){
                            getApp().setLoginStatus(response.status);
                            ConfigManager.applyServerConfig(getApplicationContext(), response.app_config);
                            VideoConfig.getInstance().setRYLogConfigExpired(false);
                            setUmengReportEnabled(LoginActivity.this, PreferenceStore.getInstance(getContext()).getBooleanOr("umengReport", true));
                            //保存登录信息
                            User user = saveLoginData(response);
                            try{
                                // With debug_open "3" the app asks the server to take its log
                                // file, but only when a current device id is known; any other
                                // value passes the flags to LogManager instead.
                                if ("3".equals(user.debug_open)){//调试接口向服务器申请上传日志
                                    String lastMac = getApp().getCurrentDevice().did;
                                    LogHelper.info("日志开关 user.debug_open："+user.debug_open +",lastMac:"+lastMac+",user.debug_url:"+user.debug_url);
                                    if ("3".equals(user.debug_open) && !TextUtils.isEmpty(lastMac)){
                                        PreferenceStore tempPreference = PreferenceStore.getInstance(getContext());

                                        // A debug_url is stored as the upload address only when it
                                        // starts with "http"; otherwise the stored address stays
                                        // as it was.
                                        if (!TextUtils.isEmpty(user.debug_url) && user.debug_url.startsWith("http")){
                                            tempPreference.putString2("UPLOAD_URL",user.debug_url);
                                        }

                                        // The absolute difference means a lastSyncTime up to 10
                                        // seconds away in either direction skips the upload; for
                                        // example, a sync 4 seconds ago skips it, one 15 seconds
                                        // ago lets it run.
                                        if (Math.abs(AppUtils.lastSyncTime - System.currentTimeMillis()) < 10 * 1000l) {//10s 内不重复上传日志文件
                                            LogHelper.info("10s 内不重复上传日志文件");
                                        }else{
                                            String mLogFileID = tempPreference.getString("SG_LOG_FILE_NAME");
                                            if(!TextUtils.isEmpty(mLogFileID)){
                                                // The log path is AppUtils.defaultName followed by
                                                // the stored file id and ".txt"; the position text
                                                // is sent only when that file exists, and only then
                                                // is lastSyncTime updated.
                                                String mLogFileName = AppUtils.defaultName + mLogFileID + ".txt";
                                                if(new File(mLogFileName).exists()){
                                                    DevicePositionEvent.sendPositionText("1.0.0",lastMac);
                                                    AppUtils.lastSyncTime = System.currentTimeMillis();
                                                }
                                            }
                                        }
                                    } else if ("2".equals(user.debug_open)) {
                                        LogManager.getInstance().applyConfigWithFlag(user.debug_open,user.debug_url,user.ry_config);
                                    }
                                }else {
                                    LogManager.getInstance().applyConfigWithFlag(user.debug_open,user.debug_url,user.ry_config);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The current user, API token, session id and device ids are set only
                            // after saveLoginData has stored them, so later requests carry the new
                            // session.
                            getApp().setCurrentUser(user);
                            ApiClient.setToken(response.sid);
                            getApp().setSessionId(response.sid);
                            getApp().setTotalDidId(response.total_did_id);
                            AppSettings.getInstance().setLastLoginTime(System.currentTimeMillis());
                            AQSHApplication.appVisible = false;
                            // A logsessionswitch of -1 leaves the stored OPEN_SAVE_LOG_FILE value
                            // as it was; any other value overwrites it.
                            if(response.logsessionswitch!=-1){
                                PreferenceStore.getInstance(getContext()).putInt2("OPEN_SAVE_LOG_FILE",response.logsessionswitch);
                            }
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UserLoginResponse>() {
                    @Override
                    public void onNext(UserLoginResponse response) {
                        closeDialog();
                        if (response.status == 1) {//登录成功
                            if (!TextUtils.isEmpty(response.version) && response.version != null) {
                                throw new ErrorDetailException(response.status, response.version, response.versionMessage);
                            }
                            // The account is saved only on a real success, so failed attempts
                            // never overwrite the stored credentials.
                            saveAccount(account, password);
                            goToHome();
                        } else if (response.status == 2) { // 登录失败
                            // Status 2 ends in onError, which shows the server message as a toast.
                            throw new ErrorCodeException(response.status, response.message);
                        } else if (response.status == 3) {// 强制升级
                            // Status 3 carries the forced-upgrade details into onError, where the
                            // only button opens the download link and the user never reaches home.
                            throw new ErrorDetailException(response.status, response.version, response.message);
                        }else if (response.status==4){
                            // Status 4 saves the credentials but keeps this screen open: the
                            // presenter starts listening for authority changes and pending
                            // authority requests are loaded.
                            saveAccount(account, password);
                            ((LoginPresenter) mAction).subscribeAuthorChange();
                            AuthorityRequestManager.getInstance().loadWaitingRequests();
                        }else if(response.status ==5){
                            // Status 5 shows a one-button notice; passing -1 as the cancel text
                            // hides the cancel button.
                            ShellDialogFragment dialog = createTipDialog(getString(R.string.device_no_logon), R.string.i_know, -1,"");
                            dialog.show(getSupportFragmentManager(), "LoginActivity");
                        } else {
                            // Any other status shows the server's message as a toast.
                            showShortToast(response.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ErrorCodeException comes only from status 2 in onNext; the loading
                        // dialog was already closed there.
                        if (e instanceof ErrorCodeException) {
                            showShortToast(((ErrorCodeException) e).message);
                        } else if (e instanceof ErrorDetailException) {
                            ErrorDetailException exception = (ErrorDetailException) e;
                            final int errorCode = exception.info;
                            closeDialog();
                            // info 3 means forced upgrade, which has a single button that opens
                            // the exception's message in the browser; any other info (status 1
                            // with a version) is an optional upgrade.
                            if (errorCode == 3) {// 强制升级
                                ShellDialogFragment fragment = createTipDialog(exception.detail, R.string.login_update_now, -1, getString(R.string.login_new_version));
                                fragment.setSureListener(createUrlClickListener(exception.message));
                                fragment.show(getSupportFragmentManager(), "LoginActivity");
                            } else { // 普通升级
                                // The optional upgrade saves the account first, because the user
                                // may go on to home without updating.
                                saveAccount(account, password);
                                // The ensure button, labelled "next time", dismisses the dialog
                                // and goes home, while the cancel button, labelled "update now",
                                // opens the link.
                                final ShellDialogFragment fragment = createTipDialog(exception.detail, R.string.login_update_next_time, R.string.login_update_now, getString(R.string.login_new_version));
                                fragment.setSureListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fragment.dismiss();
                                        goToHome();
                                    }
                                });
                                fragment.setCancelListener(createUrlClickListener(exception.message));
                                fragment.show(getSupportFragmentManager(), "LoginActivity");
                            }
                        } else if (e instanceof SSLHandshakeException) {
                            // A handshake failure whose message StringHelper matches as
                            // certificate-related shows the SSL dialog; every other handshake
                            // failure, and any other error type, is treated as no network.
                            if (e.getMessage() != null && StringHelper.containsCertification(e.getMessage())) {
                                showSSlErrorDialog();
                            }else {
                                onNoNetConnected();
                            }
                        } else {
                            onNoNetConnected();
                        }
                    }
                }));
    }

    /**
     * The null check lets this run even when no presenter is attached; in that case the server is
     * not changed.
     */
    private void applyServerConfig(ServerConfig.Server server) {
        if (mAction != null)
            mAction.applyServer(server);
    }

    /**
     * Offers to open the device-binding route; onAuthorityResult shows it when the device list is
     * null or empty.
     */
    private void showBindDeviceDialog() {
        SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.device_bind_goto_device_bind), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("SecurityGuard://device/bind");
            }
        });
        dialog.setTitle(getString(R.string.device_bind_title));
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Switches between the visible-password and hidden-password input variations; both keep
     * TYPE_CLASS_TEXT.
     */
    private void setPasswordVisible(boolean visible){
        if(visible){
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * When JcCallManager init fails the method returns early and featureEnabled stays false, so
     * the next saveLoginData tries to initialise again instead of logging in.
     */
    private static void initVoiceEngine(){
        LogHelper.info("菊风初始化");
        if (!JcCallManager.getInstance().init(AQSHApplication.getInstance())) {
            return;
        }
        // Sets the default speaker, camera 640x360 at 30 fps, screen capture 640x640 at 10 fps,
        // and a 0 video angle before any call is made.
        JcCallManager.getInstance().mediaDevice.defaultSpeakerOn = true;
        JcCallManager.getInstance().mediaDevice.setCameraProperty(640, 360, 30);
        JcCallManager.getInstance().mediaDevice.setScreenCaptureProperty(640, 640, 10);
        JcCallManager.getInstance().mediaDevice.setVideoAngle(0);
        JcCallManager.getInstance().client.setDisplayName("");
        JcCallManager.getInstance().call.maxCallNum = 1; //一次只允许一路通话
        JcCallManager.getInstance().call.termWhenNetDisconnected = true;//断网时挂断通话
        JcCallManager.getInstance().call.updateMediaConfig(CallHelper.createMediaConfig(AQSHApplication.getInstance()));
        JcCallManager.getInstance().mediaChannel.volumeChangeNotify = false;
        // Setting this flag makes the next saveLoginData with an active speakerphone log in to the
        // call service instead of initialising again.
        AQSHApplication.featureEnabled = true;
    }

    /**
     * Shown when attemptLogin finds no server chosen; the ensure button's listener is empty and
     * the cancel button is hidden, so the dialog only informs.
     */
    private void showChooseServerDialog() {
        SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.please_choose_server), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setCancelVisible(false).setEnsureText(R.string.i_know);
        dialog.show(getSupportFragmentManager(), null);
    }
    /**
     * Returns null for a null remote user; otherwise copies each listed field into a new local
     * User, with the remote id going into userId.
     */
    private User convertUser(com.lanlerio.securitysdk.bean.User remoteUser) {
        User user = null;
        if (remoteUser != null) {
            user = new User();
            user.setDid(remoteUser.did);
            user.setAppstatus(remoteUser.appstatus);
            user.setEmail(remoteUser.email);
            user.setGuardian(remoteUser.guardian);
            user.setGuardianphone(remoteUser.guardianphone);
            user.setLoginname(remoteUser.loginname);
            user.setNickname(remoteUser.nickname);
            user.setSex(remoteUser.sex);
            user.setDidstr(remoteUser.didstr);
            user.setFlag(remoteUser.flag);
            user.setAppid(remoteUser.appid);
            user.setRedheart(remoteUser.redheart);
            user.setUserId(remoteUser.id);
            user.setValidday(remoteUser.validday);
            user.setVersion(remoteUser.version);
            user.setPath(remoteUser.path);
            user.setUpload_time(remoteUser.upload_time);
            user.setUniqueid(remoteUser.uniqueid);
            user.didrole = remoteUser.didrole;
            user.debug_open = remoteUser.debug_open;
            user.debug_url = remoteUser.debug_url;
            user.ry_config = remoteUser.ry_config;
            user.reg_hours = remoteUser.reg_hours;
        }
        return user;
    }

    /**
     * Stores the login time, clears appVisible, opens the home route and finishes this activity so
     * Back does not return to login.
     */
    private void goToHome() {
        PreferenceStore.getInstance(getContext()).putLong2("LAST_LOGIN_TIME", System.currentTimeMillis());
        AQSHApplication.appVisible = false;

        open("SecurityGuard://home");
        finish();
    }

    /**
     * 登录结果
     */
    private User saveLoginData(UserLoginResponse response) {
        User result = null;
        if (response != null && (response.status == 1 || response.status == 4)) {
            // Expects response.data to hold at least one user and uses the first; an empty list
            // would throw here.
            com.lanlerio.securitysdk.bean.User remoteUser = response.data.get(0);
            result = convertUser(remoteUser);
            String MatchedIds = response.total_did_id;
            String MatchedIdsmodel = response.total_did_model;
            result.getNickname();
            String didStr = remoteUser.didstr;
            String didConfig = response.total_did_config;
            String didRole = result.didrole;
            boolean needSaveUserEvent = false;
            // When the stored user's upload_time matches the new one, the stored local avatar path
            // is kept and the type 101 UserEvent is skipped. The event is still posted when the
            // server gives a path but the local file is empty or missing; for example, equal
            // upload times with a deleted local file post the event.
            User oldUser = new UserDao().findByLoginName(result.loginname);
            if (oldUser != null && oldUser.upload_time != null && oldUser.upload_time.equals(result.upload_time)) {
                needSaveUserEvent = true;
                result.local = oldUser.local;
                if (!TextUtils.isEmpty(result.path)) {
                    if (TextUtils.isEmpty(result.local) || !new File(result.local).exists()) {
                        needSaveUserEvent = false;
                    }
                }
            }
            if (!needSaveUserEvent) {
                UserEvent userEvent = new UserEvent();
                userEvent.device3 = getApp().getCurrentDevice();
                userEvent.user = result;
                userEvent.type = 101;
                EventBus.getInstance().post(userEvent);
            }
            // 会员部分
            MemberInfoEntry mbInfo = response.memberInfo;
            // Member fields are copied before saveUser below, so they are stored with the user;
            // MEMBER_IS_ACCOUNT is true only when level > 0 and over_flag == 0, so level 2 with
            // over_flag 1 gives false.
            if (null != mbInfo) {
                result.level = mbInfo.level;
                result.begin_time = mbInfo.begin_time;
                result.end_time = mbInfo.end_time;
                result.over_flag = mbInfo.over_flag;
                result.issub = mbInfo.issub;
                result.isever = mbInfo.isever;
                result.l_noid = mbInfo.l_noid;
                PreferenceStore.getInstance(getContext()).putBoolean2("MEMBER_IS_ACCOUNT",result.level > 0 && result.over_flag == 0);
            }

            // Each device string from the response is parsed by StringHelper with "," and "-"
            // passed as the separators.
            List idmap = StringHelper.splitToPairs(MatchedIds, ",", "-");
            Map<String, String> modelMap = StringHelper.splitToMap(MatchedIdsmodel, ",", "-");
            Map<String, String> nicknamemap = StringHelper.splitToMap(didStr, ",", "-");
            Map<String, String> didconfigmap = StringHelper.splitToMap(didConfig, ",", "-");
            Map<String, String> didrolemap = StringHelper.splitToMap(didRole, ",", "-");
            Map<String, Map<String, String>> didConfigMap = new HashMap<>();
            // When device ids exist, each device's config value is split again with "_" and ":"
            // into its own map of feature flags, and everything is handed to
            // ConfigManager.saveDevices together with the stored CURRENT_DID.
            if (idmap != null && !idmap.isEmpty()) {
                //解析每个设备对应的各个功能标识
                Map<String, String> signal;
                for (Map.Entry<String, String> entry : didconfigmap.entrySet()) {
                    signal = StringHelper.splitToMap(entry.getValue(), "_", ":");
                    didConfigMap.put(entry.getKey(), signal);
                }
                ConfigManager.saveDevices(idmap, modelMap, didrolemap,nicknamemap, didConfigMap, preferences.getStringOr("CURRENT_DID", ""), null, getApp(), result, preferences);
            } else {
                LogHelper.info("idmap为空");
                getApp().setDevices(null);
                //没有设备时删除本地设备数据
                new DeviceDao().deleteAll();
            }
            userStore.saveUser(result);
            // saveLoginData runs on the IO thread, so call-service work is posted to the main
            // looper. If the engine is not yet initialised it is set up first; once it is, the
            // user is logged in to it and HAS_JF is stored. Without an active speakerphone the
            // flag is cleared instead.
            if (CallHelper.speakerphoneActive) {
                boolean firstTime = AQSHApplication.featureEnabled;
                if (!firstTime) {
                    Handler mCallingHandler = new Handler(Looper.getMainLooper());
                    mCallingHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initVoiceEngine();
                        }
                    });
                } else if (firstTime) {
                    LogHelper.info("菊风登录");
                    PreferenceStore.getInstance(getContext()).putBoolean2("HAS_JF", true);
                    final User call_user = result;
                    Handler mCallingHandler = new Handler(Looper.getMainLooper());
                    mCallingHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CallHelper.loginToJc(call_user);
                        }
                    });
                }
            } else {
                AQSHApplication.getInstance().clearJfFlag();
            }
        }
        return result;
    }

    /**
     * Builds a listener that opens the given URL in the browser; it is used by both upgrade
     * dialogs.
     */
    private View.OnClickListener createUrlClickListener(final String url) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                DeviceUtils.openBrowser(LoginActivity.this, url);
            }
        };
    }

    /**
     * AUTO_LOGIN is written only when the checkbox view exists; the account and password are saved
     * in any case, the password through AppHelper.
     */
    private void saveAccount(String account, String password) {
        preferences.putString2("AUTO_LOGIN_ACCOUNT", account);
        AppHelper.saveAutoLoginPassword(password, preferences);
        if(autoLoginCheckBox != null)
            preferences.putBoolean2("AUTO_LOGIN", autoLoginCheckBox.isChecked());
    }

    /**
     * Inflates a tip layout with the given text; a cancelRes of -1 hides the cancel button instead
     * of labelling it.
     */
    private ShellDialogFragment createTipDialog(String content, int ensureRes, int cancelRes, String title) {
        ShellDialogFragment dialog = new ShellDialogFragment();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_setting_tip, null);
        ((TextView) view.findViewById(R.id.setting_tip_tv)).setText(content);
        dialog.setContentView(title, view);
        dialog.setSureTextRes(ensureRes);
        if (cancelRes != -1)
            dialog.setCancelTextRes(cancelRes);
        else
            dialog.setCancelVisibility(View.GONE);
        return dialog;
    }

    /**
     * The sentence joins four string parts, with a space after the first; parts 2 and 4 become
     * clickable links, opening the agreement page (flag true) and the privacy page (flag false).
     */
    private void setupProtocolText() {
        String cs1 = getString(R.string.text_login_loginReadUseProtocol_1)
                + " "
                + getString(R.string.text_login_loginReadUseProtocol_2)
                + getString(R.string.text_login_loginReadUseProtocol_3)
                + getString(R.string.text_login_loginReadUseProtocol_4);

        SpannableStringBuilder style = new SpannableStringBuilder(cs1);

        String sUserAgreement = getString(R.string.text_login_loginReadUseProtocol_2);
        // indexOf finds the first match, so if the same text also appears earlier in the sentence
        // the link lands on that earlier copy; a part that is not found gets no link.
        int index = cs1.indexOf(sUserAgreement);
        if (index >= 0) {
            style.setSpan(new StyledClickableSpan(ResourcesCompat .getColor(getResources(), R.color.new_theme_color, getTheme())) {
                @Override
                public void onClick(View widget) {
                    LogHelper.info("----------点击事件-----------");
                    PolicyPageOpener.openPolicy(LoginActivity.this, true, getString(R.string.text_login_loginReadUseProtocol_2), getContext());
                }
            }, index, index + sUserAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String sPrivacyPolicy = getString(R.string.text_login_loginReadUseProtocol_4);
        index = cs1.indexOf(sPrivacyPolicy);
        if (index >= 0) {
            style.setSpan(new StyledClickableSpan(ResourcesCompat .getColor(getResources(), R.color.new_theme_color, getTheme())) {
                @Override
                public void onClick(View widget) {
                    LogHelper.info("----------点击事件-----------");
                    PolicyPageOpener.openPolicy(LoginActivity.this, false, getString(R.string.text_login_loginReadUseProtocol_4), getContext());
                }
            }, index, index + sPrivacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        protocolView.setMovementMethod(LinkMovementMethod.getInstance());//处理点击事件必写的代码
        // A transparent highlight hides the tap background that LinkMovementMethod would otherwise
        // show on a clicked link.
        protocolView.setHighlightColor(Color.TRANSPARENT);
        protocolView.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.new_theme_color, getTheme()));

        protocolView.setText(style);

    }
    /**
     * Logs in without a tap only when auto-login is ticked, the intent has no KEY_AUTO_LOGIN_STOP
     * extra, both fields are filled and the agreement is ticked.
     */
    public void autoLoginIfReady() {
        boolean autoLogin = autoLoginCheckBox.isChecked()&&!getIntent().hasExtra("KEY_AUTO_LOGIN_STOP") &&!(TextUtils.isEmpty(accountInput.getText()) || TextUtils.isEmpty(passwordInput.getText()));
        if (autoLogin &&userAgreementChecked) {
            attemptLogin();
        }

    }
    /**
     * Acts only on events with position 2: with no devices it offers binding, otherwise it opens
     * the author/device route with PARAM true.
     */
    public void onAuthorityResult(UserDeviceListEvent event) {
        closeDialog();
        if (event.position == 2) {
            if (event.devices == null || event.devices.isEmpty()) {
                showBindDeviceDialog();
            } else {
                open(AppUriBuilder.create().setPath("author/device").addParam("PARAM", Boolean.TRUE).build());
            }
        }
    }
    /**
     * Each call returns a new presenter bound to this activity.
     */
    @Override
    public LoginPresenter getAction() {
        return new LoginPresenter(this);
    }

    public TextView getTestServerView() {
        return testServerView;
    }

    /**
     * Sets processMode to 1 instead of loading language settings.
     */
    @Override
    protected void initLanguage() {
        AQSHApplication.processMode=1;
    }

    /**
     * Binds the views and makes this activity the click listener for login, forgot password,
     * register, app introduction and the password-mode toggle.
     */
    @Override
    protected void initViews() {
        super.initViews();
        accountInput = (EditText) findViewById(R.id.login_et_account);
        passwordInput = (EditText) findViewById(R.id.login_et_password);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.login_cb_autologin);
        forgetPasswordView = (TextView) findViewById(R.id.login_tv_forget_password);
        registerView = (TextView) findViewById(R.id.login_tv_register);
        loginButton = (Button) findViewById(R.id.login_btn_login);
        languageView = (TextView) findViewById(R.id.act_login_tv_language);
        serverView = findViewById(R.id.act_login_tv_server);
        areaView = (TextView) findViewById(R.id.tv_area);
        languageLabelView = (TextView) findViewById(R.id.tv_language);
        protocolView = (TextView) findViewById(R.id.act_login_tv_protocol);
        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        findViewById(R.id.iv_app_introduce).setOnClickListener(this);
        passwordModeToggle=(CheckableImageButton)findViewById(R.id.btn_password_mode);
        passwordModeToggle.setOnClickListener(this);
    }

    public TextView getLanguageView() {
        return languageView;
    }

    /**
     * Request code 1 matches the sign-up screen opened from onClick; a successful sign-up fills in
     * the returned account and password and logs in at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("data")) {
               boolean success=data.getBooleanExtra("data", false);
               String account=data.getStringExtra("account");
               String password=data.getStringExtra("password");
               if(account!=null){
                   accountInput.setText(account);
               }
               if(password!=null){
                   passwordInput.setText(password);
               }
               if(success){
                   attemptLogin();
               }
            }
        }
    }

    /**
     * Every change to the agreement box is stored at once, so the next onCreate restores the same
     * state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        userAgreementChecked = isChecked;
        preferences.putBoolean2("CHECKED_USE_PROTOCOL", isChecked);
    }

    /**
     * The annotation is needed because CheckableImageButton.toggle is a restricted API.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                attemptLogin();
                break;
            case R.id.iv_app_introduce:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "Download app");
                intent.putExtra("URL", "https://downloads.example/APPLICATION/");
                startActivity(intent);
                break;
            case R.id.login_tv_forget_password:
                startActivity(new Intent(this, ForgotPwdActivity.class));
                break;
            case R.id.login_tv_register:
                openForResult("SecurityGuard://signUp",1);
                break;
            // Ignored when AppUtils reports a recent click. Otherwise the presenter switches to
            // the server from ServerConfig.getSzServer and the global test-server flag is set.
            case R.id.tv_use_test_server:
                if (AppUtils.isWithinThrottle()) {
                    LogHelper.info("禁止连续点击");
                    return;
                }
                applyServerConfig(ServerConfig.getSzServer());
                testServerView.setText("now use test server");
                AQSHApplication.useTestServer = true;
                break;
            // toggle runs before isChecked is read, so the field shows the state the button has
            // just switched to.
            case R.id.btn_password_mode:
                passwordModeToggle.toggle();
                setPasswordVisible(passwordModeToggle.isChecked());
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userStore = new UserDao();
        preferences = PreferenceStore.getInstance(getContext());
        // Auto-login defaults to true when never saved; the saved password is filled in only while
        // auto-login is on.
        boolean isLogin = preferences.getBooleanOr("AUTO_LOGIN",true);
        autoLoginCheckBox.setChecked(isLogin);
        accountInput.setText(preferences.getStringOr("AUTO_LOGIN_ACCOUNT",""));
        String pass = AppHelper.getAutoLoginPassword(preferences);
        if (isLogin) {
            passwordInput.setText(pass);
        }else {
            passwordInput.setText("");
        }
        // Runs after the account fields are restored and before the agreement box is wired.
        mAction.checkNotice();
        userAgreementChecked = preferences.getBoolean("CHECKED_USE_PROTOCOL");
        CheckBox mCbUseProtocol = (CheckBox) findViewById(R.id.cb_use_protocol);
        mCbUseProtocol.setChecked(userAgreementChecked);
        mCbUseProtocol.setOnCheckedChangeListener(this);
        // A call-service client in state 3 is logged out when the login screen opens.
        if (AQSHApplication.featureEnabled && JcCallManager.getInstance().client.getState() == 3) {//菊风注销
            CallHelper.logoutIfLoggedIn();
        }
        testServerView = (TextView) findViewById(R.id.tv_use_test_server);
        // The test panel appears only when SHOW_TEST_SERVER4 is set; its label shows the
        // test-server text when the stored BASE_URL equals the test address.
        if (preferences.getBoolean("SHOW_TEST_SERVER4")) {
            findViewById(R.id.ll_test_view).setVisibility(View.VISIBLE);
            if ("https://test-server.example:8093".equals(preferences.getStringOr("BASE_URL", "")))
                testServerView.setText("now use test server");
            testServerView.setOnClickListener(this);
            findViewById(R.id.tv_see_log).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isWithinThrottle()) {
                        return;
                    }
                    LogHelper.info("mLogFilePath:" + AppUtils.defaultName);
                    // An empty or ".txt"-containing defaultName opens the single-log screen; any
                    // other value opens the log list with type 3.
                    if (TextUtils.isEmpty(AppUtils.defaultName) || AppUtils.defaultName.contains(".txt")) {
                        Intent intent = Routers.resolve(getContext(), "SecurityGuard://test/log");
                        startActivity(intent);
                    } else {
                        Intent intent = Routers.resolve(getContext(), "SecurityGuard://test/loglist");
                        intent.putExtra("type", 3);
                        startActivity(intent);
                    }
                }
            });
            findViewById(R.id.tv_see_crash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isWithinThrottle()) {
                        return;
                    }
                    // The crash viewer reuses the log list screen with type 2.
                    Intent intent = new Intent(getContext(), LogListActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Together with onStop, this runs checkLoginAction on the first resume and after each stop,
     * but not when the screen resumes without having been stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (skipNextResumeCheck) {
            checkLoginAction();
        }
        skipNextResumeCheck = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        skipNextResumeCheck = true;
    }

    /**
     * Reloads every label from resources and clears field errors so a language change shows at
     * once; the agreement text is rebuilt only when its view is bound.
     */
    public void refreshTexts() {
        //UI国际化
        accountInput.setHint(R.string.phone_or_email);
        passwordInput.setHint(R.string.password_is_black);
        autoLoginCheckBox.setText(R.string.login_auto_login);
        forgetPasswordView.setText(R.string.login_forget_password);
        registerView.setText(R.string.register);
        loginButton.setText(R.string.login_login);
        areaView.setText(R.string.area);
        languageLabelView.setText(R.string.language);

        accountInput.setError(null);
        passwordInput.setError(null);
        if (protocolView != null) {
            setupProtocolText();
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarHelper.setTranslucentStatusBar(this, 0, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_login;
    }

    /**
     * Reports not logged in, since this screen comes before any session.
     */
    @Override
    public boolean hasLogined() {//是否已经登陆
        return false;
    }

    /**
     * Does nothing without a presenter; when no server has been chosen yet, the presenter picks
     * the Asia server.
     */
    public void checkLoginAction() {
        if (null == mAction) {
            return;
        }
        if (!mAction.serverSelected) {
            mAction.selectAsiaServer();
        }
    }

    public TextView getServerView() {
        return serverView;
    }

}
