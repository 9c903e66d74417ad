/*
 * Static gateway from the app to its HTTP backend. Each public method takes the current time in
 * milliseconds, adds the saved token and language where its endpoint takes them, and hands
 * everything to a DeviceApi proxy made from a freshly built Retrofit. The Retrofit builders differ
 * by base URL, timeouts, connection pool and converters. Every OkHttp client shares one
 * SignInterceptor but gets its own CookieInterceptor. The multipart uploads and the two URL
 * builders compute their own sign. The token, language, cookie map and four server URLs live in
 * static fields, and init(Context) must run before anything that reads preferences, cookies or the
 * SSL client.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.data.entity.BTExceptionAlarmEntry;
import com.lanlerio.aqsh.data.entity.BTTimerMeasureEntry;
import com.lanlerio.aqsh.data.entity.OnOffInfo;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.securitysdk.response.AddDeviceResponse;
import com.lanlerio.securitysdk.response.AddTelBookXInfoResponse;
import com.lanlerio.securitysdk.response.AliPayResponse;
import com.lanlerio.securitysdk.response.ApnListResponse;
import com.lanlerio.securitysdk.response.AppControlResponse;
import com.lanlerio.securitysdk.response.AppDetailResponse;
import com.lanlerio.securitysdk.response.AppStoreAppInfo;
import com.lanlerio.securitysdk.response.AppStoreBannerResponse;
import com.lanlerio.securitysdk.response.AppStoreClassfyResponse;
import com.lanlerio.securitysdk.response.AppStoreRecommendResponse;
import com.lanlerio.securitysdk.response.AppStoreSetQueryResponse;
import com.lanlerio.securitysdk.response.AudioRecordResponse;
import com.lanlerio.securitysdk.response.AutoJtSetResponse;
import com.lanlerio.securitysdk.response.BTExceptionAlarmResponse;
import com.lanlerio.securitysdk.response.BTTimerMeasureResponse;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseGenericResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.BdDhCodeResponse;
import com.lanlerio.securitysdk.response.CacheCmdResponse;
import com.lanlerio.securitysdk.response.CallLogResponse;
import com.lanlerio.securitysdk.response.CardFriendsResponse;
import com.lanlerio.securitysdk.response.CardInfoResponse;
import com.lanlerio.securitysdk.response.ChatRecordResponse;
import com.lanlerio.securitysdk.response.ChatSendResponse;
import com.lanlerio.securitysdk.response.ChatTextSendResponse;
import com.lanlerio.securitysdk.response.CloudAlbumResponse;
import com.lanlerio.securitysdk.response.CollectSmsListResponse;
import com.lanlerio.securitysdk.response.CollectSmsSetStatusResponse;
import com.lanlerio.securitysdk.response.CreateImgCheckCodeInfoResponse;
import com.lanlerio.securitysdk.response.DeviceImeiResponse;
import com.lanlerio.securitysdk.response.DevicePositionMemberResponse;
import com.lanlerio.securitysdk.response.DeviceUseLengthResponse;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.securitysdk.response.FindAdInfoNewResponse;
import com.lanlerio.securitysdk.response.FindAlarmInfoResponse;
import com.lanlerio.securitysdk.response.FindAppAndDeviceConfigResponse;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.securitysdk.response.FindBmpInfoResponse;
import com.lanlerio.securitysdk.response.FindBpInfoResponse;
import com.lanlerio.securitysdk.response.FindBpxyInfoResponse;
import com.lanlerio.securitysdk.response.FindClockResponse;
import com.lanlerio.securitysdk.response.FindDevPwdResponse;
import com.lanlerio.securitysdk.response.FindDeviceListByUserIdResponse;
import com.lanlerio.securitysdk.response.FindDevicePhoneByMoreResponse;
import com.lanlerio.securitysdk.response.FindDevicePhoneResponse;
import com.lanlerio.securitysdk.response.FindDeviceRegCodeResponse;
import com.lanlerio.securitysdk.response.FindDeviceSwitchResponse;
import com.lanlerio.securitysdk.response.FindFaceLockResponse;
import com.lanlerio.securitysdk.response.FindFallsReminderResponse;
import com.lanlerio.securitysdk.response.FindFriendsResponse;
import com.lanlerio.securitysdk.response.FindHealthBySevenDayResponse;
import com.lanlerio.securitysdk.response.FindHealthSetResponse;
import com.lanlerio.securitysdk.response.FindJxshResponse;
import com.lanlerio.securitysdk.response.FindLastPositionResponse;
import com.lanlerio.securitysdk.response.FindMemberInfoResponse;
import com.lanlerio.securitysdk.response.FindRailResponse1;
import com.lanlerio.securitysdk.response.FindScheduleInfoResponse;
import com.lanlerio.securitysdk.response.FindSelectionWifiResponse;
import com.lanlerio.securitysdk.response.FindTelResponse;
import com.lanlerio.securitysdk.response.FindTelbookXInfoResponse;
import com.lanlerio.securitysdk.response.FindUserDeviceInfoResponse;
import com.lanlerio.securitysdk.response.FindVoiceTMClockInfoResponse;
import com.lanlerio.securitysdk.response.FindWhiteInfoResponse;
import com.lanlerio.securitysdk.response.FindWifiInfoResponse;
import com.lanlerio.securitysdk.response.GSMSingalResponse;
import com.lanlerio.securitysdk.response.HealthAutoSetResponse;
import com.lanlerio.securitysdk.response.HealthOResponse;
import com.lanlerio.securitysdk.response.InteractResponse;
import com.lanlerio.securitysdk.response.LoveSportDataResponse;
import com.lanlerio.securitysdk.response.LoveSportResponse;
import com.lanlerio.securitysdk.response.MemberRecorderResponse;
import com.lanlerio.securitysdk.response.MemberResponse;
import com.lanlerio.securitysdk.response.NewSportDataResponse;
import com.lanlerio.securitysdk.response.NoticeResponse;
import com.lanlerio.securitysdk.response.PbInfoResponse;
import com.lanlerio.securitysdk.response.PhotoWallResponse;
import com.lanlerio.securitysdk.response.PositionCorrectResponse;
import com.lanlerio.securitysdk.response.PositionRecordResponse;
import com.lanlerio.securitysdk.response.RecordCountResponse;
import com.lanlerio.securitysdk.response.RefusePhoneRecordResponse;
import com.lanlerio.securitysdk.response.RemindResponse;
import com.lanlerio.securitysdk.response.RemoteRecordResponse;
import com.lanlerio.securitysdk.response.RtosAppStatusResponse;
import com.lanlerio.securitysdk.response.RtosBpAllClassReponse;
import com.lanlerio.securitysdk.response.RtosBpDetialResponse;
import com.lanlerio.securitysdk.response.RtosBpListByClassResponse;
import com.lanlerio.securitysdk.response.RtosBpMainResponse;
import com.lanlerio.securitysdk.response.RtosBpMyDialResponse;
import com.lanlerio.securitysdk.response.RtosBpResponse;
import com.lanlerio.securitysdk.response.RtosListResponse;
import com.lanlerio.securitysdk.response.SearchWifiResponse;
import com.lanlerio.securitysdk.response.SettingResponse;
import com.lanlerio.securitysdk.response.SignDataResponse;
import com.lanlerio.securitysdk.response.SignUpResponse;
import com.lanlerio.securitysdk.response.StudentInfoResponse;
import com.lanlerio.securitysdk.response.TempResponse;
import com.lanlerio.securitysdk.response.TxRoomKeyResponse;
import com.lanlerio.securitysdk.response.UseTimeResponse;
import com.lanlerio.securitysdk.response.UserLoginResponse;
import com.lanlerio.securitysdk.response.WhitelistStateResponse;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.device.api.DeviceApi;
import app.interceptor.CookieInterceptor;
import app.interceptor.SignInterceptor;
import app.rx.action.ObservableWrapper;
import app.server.HashUtil;
import app.server.ServerConfig;
import app.command.TextBodies;
import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.core.language.LanguageEntry;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory1;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

/**
 * @Description 网络请接口
 * 
 */
public class ApiClient {

/**
 * The time is read once into a local so a single millisecond value goes with the whole request.
 * The token, language and both fixed strings are filled in here, so callers pass only business
 * values. With Retrofit's RxJava adapter, the request runs when the returned Observable is
 * subscribed, not when this method returns.
 */
public static Observable<BaseResponse> sendPairRequest(String userId, String code) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).delFriendInfo(getToken(), getLanguage(), userId, code, millis,"KHDIW","KEY_NEW_SIGN");
	}
	/**
	 * Session token sent with most requests. It is null until setToken runs, and it is read
	 * through getToken, which turns null into an empty string.
	 */
	private static String token;
	/**
	 * Application context stored by init. The preference lookups, the cookie store, the broadcast
	 * in setMqttServer and the SSL client all dereference it, so init must come first.
	 */
	private static Context context;
	/**
	 * In-memory cookie pairs, filled by putCookie or reloaded from SharedPreferences by getCookies
	 * when empty. getCookies returns this same map, so callers share and can change it.
	 */
	private static final Map<String, String> cookies = new HashMap<>();
	/**
	 * Server language code. Null means getLanguage will look it up from the saved locale on its
	 * next call. Both accessors are synchronized on the class, so they see one value.
	 */
	private static String language = null;
	/**
	 * One instance is added to every OkHttp client built here, unlike CookieInterceptor, of which
	 * each builder makes a new one.
	 */
	private static final SignInterceptor signInterceptor = new SignInterceptor();
	
	
	
	
	/**
	 * Sends no token, unlike most calls; the DeviceApi argument order is language, time, then the
	 * three ids.
	 */
	public static Observable<FamilyMemberResponse> getFamilyMembers(long userId, String did, String deviceId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findUserDeviceInfoByDid(getLanguage(), millis, userId, did, deviceId,"KEY_NEW_SIGN");
	}

	/**
	 * Passes the fixed mode "total" to aiSportInfoLove; getLoveSportData passes "single" with a
	 * page and data type to aiSportInfo instead.
	 */
	public static ObservableWrapper<LoveSportResponse> getLoveSportTotal(String did, long date) {
		return getDefaultRetrofit().create(DeviceApi.class).aiSportInfoLove(did, date, "total", getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The call is built on a fresh default Retrofit, so a base URL changed through setBaseUrl is
	 * used here without any reset step.
	 */
	public static Observable<BaseResponse> updateIntValue(String did, int userId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).sendEmailAndCreateVcode(getLanguage(), millis, userId, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * key and value go through unchanged, after the device id and before the language.
	 */
	public static Observable<BaseResponse> postThreeStrings(String did, String key, String value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDeviceSwitch(getToken(), did, key, value, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The two constant strings come as "KEY_NEW_SIGN" then "KHDIW" here, reversed from most
	 * methods. The order must match the parameters declared on delJxshInfo.
	 */
	public static Observable<BaseResponse> postStringInt(String userId, int deviceId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).delJxshInfo(userId, deviceId, getLanguage(), millis,"KEY_NEW_SIGN","KHDIW");
	}

	


	/**
	 * Reads the session token at call time, so a token set later does not affect an Observable
	 * already created.
	 */
	public static Observable<FindFriendsResponse> getFriends(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findFriendInfo(getToken(), getLanguage(), millis, did,"KHDIW","KEY_NEW_SIGN");
	}
	/**
	 * page and dataType pass straight through; the time is taken inline rather than through a
	 * local.
	 */
	public static ObservableWrapper<LoveSportDataResponse> getLoveSportData(String did, long date, int page, int dataType) {
		return getDefaultRetrofit().create(DeviceApi.class).aiSportInfo(did, date, dataType, "single", page, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}
	
	
	
	
	/**
	 * Builds a multipart body by hand and signs it itself. The file part and six text fields go
	 * into params, and the same six values go into signMap, from which the sign field is derived.
	 */
	public static Observable<BaseResponse> uploadFile(String token, String order, int fileLength, File file) {
		Map<String, RequestBody> params = new HashMap<>();

		// RequestBody.create with a File reads the file when the request body is written. The file
		// must therefore still exist when the Observable is subscribed.
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
		params.put("data\";filename=\"" + file.getName(), requestBody);

		long millis = System.currentTimeMillis();
		// Mirror of the text fields in params. Only entries placed here are covered by the sign,
		// so a new field must be added to both maps.
		Map<String, Object> signMap = new HashMap<>();
		params.put("language", TextBodies.toTextBody(getLanguage()));
		signMap.put("language", getLanguage());
		params.put("timestamppp", TextBodies.toTextBody(millis + ""));
		signMap.put("timestamppp", millis + "");
		params.put("sign_flag", TextBodies.toTextBody("KHDIW"));
		signMap.put("sign_flag", "KHDIW");
		// The file length travels in the flag field as a decimal string, for example 2048 becomes
		// "2048".
		params.put("flag", TextBodies.toTextBody(fileLength + ""));
		signMap.put("flag", fileLength + "");
		// The token parameter is sent as did and order as did_id. The session token goes
		// separately as the first argument of uploadFileV2.
		params.put("did", TextBodies.toTextBody(token));
		signMap.put("did", token);
		params.put("did_id", TextBodies.toTextBody(order));
		signMap.put("did_id", order);

		// Copies the keys into a list for sorting, because HashMap iteration order is not fixed
		// and the sign needs a fixed order.
		Set<String> signSet = signMap.keySet();
		List<String> signList = new ArrayList<>();
		for (String sign : signSet) {
			LogHelper.info("key=" + sign);
			signList.add(sign);
		}
		// Sorts lexicographically. With these keys the order is did, did_id, flag, language,
		// sign_flag, timestamppp, since "did" sorts before its extension "did_id".
		Collections.sort(signList);
		// The hashed text is the fixed prefix, then each key immediately followed by its value,
		// then the same fixed text as suffix. With only did "T" and flag "12" it would read
		// SECRPROdidTflag12SECRPRO.
		StringBuilder signStr = new StringBuilder("SECRPRO");
		for (String sign : signList) {
			signStr.append(sign).append(signMap.get(sign));
		}
		String over = "SECRPRO";
		signStr.append(over);
		// The sign is put into params only after hashing, so it never covers itself.
		params.put("sign", TextBodies.toTextBody(HashUtil.hashLower(signStr.toString())));

		// The session token from getToken comes first here; the token parameter was already sent
		// as did.
		return getDefaultRetrofit().create(DeviceApi.class).uploadFileV2(getToken(), params);
	}

	/**
	 * Fixed action "setInstall"; updateAppStatus sends "setAppStatus" with the same argument list
	 * to rtosAppInstall.
	 */
	public static ObservableWrapper<RtosAppStatusResponse> setInstallStatus(long userId, String did, String deviceId, String nameList, int position) {
		return getDefaultRetrofit().create(DeviceApi.class).rtosAppStatus("setInstall", userId, did, deviceId, nameList, position, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}
	
	

	/**
	 * did, key and value follow the token, language and time in this call.
	 */
	public static Observable<BaseResponse> postStringsThree(String did, String key, String value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).delPingbaoInfo(getToken(), getLanguage(), millis, did, key, value,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Action "find" reads the auto-measure setting; saveSettingValues writes it through
	 * upHealthAutoSetPlain with "save".
	 */
	public static ObservableWrapper<HealthAutoSetResponse> findHealthAutoSet(long userId, String did, String deviceId, int position) {
		return getDefaultRetrofit().create(DeviceApi.class).upHealthAutoSet("find", userId, did, deviceId, position, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * All six values pass through as strings in the order given, followed by language and time.
	 */
	public static ObservableWrapper<NewSportDataResponse> getNewSportData(String did, String deviceId, String focus, String fansCount, String nickName, String uid) {
		return getDefaultRetrofit().create(DeviceApi.class).aqshChildSportInfo(did, deviceId, focus,fansCount,nickName,uid, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The token parameter here is a device value placed after the language. The session token
	 * still comes first from getToken.
	 */
	public static Observable<SearchWifiResponse> searchWifi(String token) {
		long l = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).sendOrderSearchWifi(getToken(), getLanguage(), token, l,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same arguments as setInstallStatus, but with action "setAppStatus" and a plain BaseResponse
	 * result.
	 */
	public static ObservableWrapper<BaseResponse> updateAppStatus(long userId, String did, String deviceId, String nameList, int position) {
		return getDefaultRetrofit().create(DeviceApi.class).rtosAppInstall("setAppStatus", userId, did, deviceId, nameList, position, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * order is passed before token in the call, the reverse of this method's parameter order, and
	 * operator follows them.
	 */
	public static Observable<BaseResponse> postDeviceInt(String token, String order, int operator) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).delTelbookXInfo(getToken(), getLanguage(), millis, order, token, operator,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Calls findHealthInfoByOneday with the given date and with deviceId ahead of did.
	 * getHealthByDay calls findHealthInfoBySevenday without a date.
	 */
	public static Observable<FindHealthBySevenDayResponse> getHealthSevenDays(String did, String deviceId, String date) {
		long l = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findHealthInfoByOneday(getToken(), getLanguage(), deviceId, did, date, l,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Uses its own Retrofit with a 5 second read timeout instead of the usual 30, and sends no
	 * token.
	 */
	public static Observable<NoticeResponse> getNotice(int type) {
		long millis = System.currentTimeMillis();
		return buildRetrofit(5, 5, false).create(DeviceApi.class).getNoticeInfo(getLanguage(), millis, type,"KHDIW","KEY_NEW_SIGN");
	}
	/**
	 * Passes "SECRPRO" where most calls pass "KEY_NEW_SIGN"; the other app-store calls that end
	 * this way follow the same pattern.
	 */
	public static ObservableWrapper<BaseResponse> sendSecureRequest(String token, String order, String fileType, String fileName, String dataList) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDidSetInfo(getToken(), token, order, fileType, fileName, dataList, getLanguage(), millis,"KHDIW","SECRPRO");
	}

	/**
	 * Fixed action "send" for uploadBpInfo; data and position go through unchanged.
	 */
	public static ObservableWrapper<BaseResponse> sendMessage(long userId, String did, String deviceId, String data, int position) {
		return getDefaultRetrofit().create(DeviceApi.class).uploadBpInfo("send", userId, did, deviceId, data, position, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	
	/**
	 * Four strings go through after token, language and time, in the order of this method's
	 * parameters.
	 */
	public static Observable<BaseResponse> postFourStrings(String userId, String did, String deviceId, String data) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).delWifiInfo(getToken(), getLanguage(), millis, userId, did, deviceId, data,"KHDIW","KEY_NEW_SIGN");
	}

	

	/**
	 * deviceId precedes did in the call, as in getHealthSevenDays.
	 */
	public static Observable<FindHealthBySevenDayResponse> getHealthByDay(String did, String deviceId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findHealthInfoBySevenday(getToken(), getLanguage(), deviceId, did, millis,"KHDIW","KEY_NEW_SIGN");
	}

	

	/**
	 * Takes only did besides the shared token, language and time.
	 */
	public static Observable<PbInfoResponse> getPbInfo(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findPingbaoInfo(getToken(), getLanguage(), millis, did,"KHDIW","KEY_NEW_SIGN");
	}
	/**
	 * Server URLs, each loaded lazily from preferences by its getter and then kept. Null means not
	 * loaded yet, and a setter replaces the cached value directly.
	 */
	private static String uploadUrl=null;
	private static String baseUrl=null;
	private static String bindUrl=null;
	private static String collectionUrl=null;

	/**
	 * Updates the cache and persists the value under "BIND_URL", which getBindUrl reads when its
	 * cache is null. This needs init to have run.
	 */
	public static void setBindUrl(String bindUrl) {
		ApiClient.bindUrl = bindUrl;
		PreferenceStore.getInstance(context).putString2("BIND_URL",bindUrl);
	}

	

	/**
	 * userId and deviceId go after the shared token, language and time.
	 */
	public static Observable<BaseResponse> sendTwoStrings(String userId, String deviceId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).userDeviceInstallReport(getToken(), getLanguage(), millis, userId, deviceId,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Action "find" reads reminder settings of the given type; saveRecord writes them through
	 * devRemindSet with "save".
	 */
	public static ObservableWrapper<RemindResponse> getRemind(long userId, String did, String deviceId, int type) {
		return getDefaultRetrofit().create(DeviceApi.class).devRemindSetBasic("find", userId, did, deviceId, type, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Sends the current local time formatted as yyyy-MM-dd HH:mm:ss, the same pattern Gson uses
	 * for dates here, along with the requested date.
	 */
	public static ObservableWrapper<HealthOResponse> getHealthO(String did, String deviceId, String date) {
		String now = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
		return getDefaultRetrofit().create(DeviceApi.class).findBpOxyInfo(did, deviceId, now, date, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Returns a raw Call on the pooled client with a 5 second read timeout. The caller must
	 * execute or enqueue it, and nothing is sent before that.
	 */
	public static Call<RecordCountResponse> getRecordCount(long userId, long startId, String didId, String did, long time, String type, String date) {
		long millis = System.currentTimeMillis();
		return buildPooledRetrofit(5, 5, false).create(DeviceApi.class).getAudioRecordCount(getToken(), getLanguage(), userId, startId, didId, did, time, type, date, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Logs the new value, caches it, and persists it under "BASE_COLLECTION_URL" for
	 * getCollectionUrl.
	 */
	public static void setCollectionUrl(String collectionUrl) {
		LogHelper.info("\u8bbe\u7f6e\u6536\u96c6url\uff1a" + collectionUrl);
		ApiClient.collectionUrl = collectionUrl;
		PreferenceStore.getInstance(context).putString2("BASE_COLLECTION_URL", collectionUrl);
	}

	/**
	 * Action "save" for devRemindSet. id is a boxed Integer and may be null; all other values pass
	 * through as given.
	 */
	public static ObservableWrapper<BaseResponse> saveRecord(long userId, String did, String didId, int type, int mode, int interval, String startTime, String endTime, int enabled, String weekDays, String phone, String remark, Integer id) {
		return getDefaultRetrofit().create(DeviceApi.class).devRemindSet("save", userId, did, didId, type, mode, interval, startTime, endTime, enabled, weekDays, phone, remark, id, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * didId comes before did in this call.
	 */
	public static Observable<FindHealthSetResponse> getHealthSettings(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findHealthSet(getToken(), getLanguage(), millis, didId, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Default settings are a 5 second connect timeout and a 30 second read timeout. A new Retrofit
	 * and OkHttp client are built on every call, so nothing is cached between requests.
	 */
	private static Retrofit getDefaultRetrofit() {
		return getRetrofit(5, 30);
	}

	/**
	 * Updates the cache and hands the value to AppSettings. getBaseUrl itself reads
	 * PreferenceStore under "BASE_URL" when its cache is null.
	 */
	public static void setBaseUrl(String baseUrl) {
		ApiClient.baseUrl = baseUrl;
		AppSettings.getInstance().setBaseUrl(baseUrl);
	}

	/**
	 * The SSL download Retrofit has no converter, so the body comes back as a raw ResponseBody,
	 * which the caller must close after reading.
	 */
	public static Call<ResponseBody> fetchRawBody(String url) {
		return getSslDownloadRetrofit().create(DeviceApi.class).getByUrl(url);
	}

	/**
	 * Sends no token; didId and did follow the language and time.
	 */
	public static Observable<InteractResponse> getInteract(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findCardFriendsInteractiveInfo(getLanguage(), millis, didId, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixes the last argument of buildRetrofit to false; every caller of getDefaultRetrofit goes
	 * through here.
	 */
	private static Retrofit getRetrofit(int connectTimeout, int readTimeout) {
		return buildRetrofit(connectTimeout, readTimeout, false);
	}

	/**
	 * type comes first, before did, didId and value.
	 */
	public static ObservableWrapper<BaseResponse> updateStatus(int type, String did, String didId, String value) {
		return getDefaultRetrofit().create(DeviceApi.class).upFaceAuthInfo(type, did, didId, value, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * did is passed twice in a row after didId, followed by path and type, on the download
	 * Retrofit with its 50 second read timeout.
	 */
	public static Call<ResponseBody> fetchResponseBody(String didId, String did, String path, String type) {
		long millis = System.currentTimeMillis();
		return getDownloadRetrofit().create(DeviceApi.class).getFile(getToken(), getLanguage(), millis, didId, did, did, path, type,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The constants are reversed here, as in postStringInt.
	 */
	public static Observable<FindJxshResponse> getJxsh(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findJxshInfo(did, getLanguage(), millis,"KEY_NEW_SIGN","KHDIW");
	}

	/**
	 * Assembles a Retrofit with both RxJava call adapters, Gson for bodies, the base URL as it
	 * reads at this moment, and a new OkHttp client with the given timeouts in seconds.
	 */
	private static Retrofit buildRetrofit(int connectTimeout, int readTimeout, boolean flag) {
		// the modifiers 16, 128 and 8 keep final, transient and static fields out of JSON
		return new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory1.create())
				.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.excludeFieldsWithModifiers(16, 128, 8).create())).baseUrl(getBaseUrl()).client(buildClient(connectTimeout, readTimeout, flag)).build();
	}

	/**
	 * A null entry falls back to "enUS". The method is synchronized with getLanguage, so a set and
	 * a lazy lookup cannot interleave.
	 */
	public static synchronized void setLanguage(LanguageEntry entry) {
		if (entry != null) {
			language = entry.code;
		} else {
			language = "enUS";
		}
	}

	/**
	 * Uses the download Retrofit; sends no language, only token, time, did and path.
	 */
	public static Call<ResponseBody> postRequestBody(String did, String path) {
		long millis = System.currentTimeMillis();
		return getDownloadRetrofit().create(DeviceApi.class).downloadPictrueDoor(getToken(), millis, did, path,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * fields is a varargs array forwarded last. With no extra arguments Java passes an empty
	 * array, not null.
	 */
	public static Observable<FindLastPositionResponse> getLastPosition(String didId, String did, String... fields) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findLastPosition(getToken(), getLanguage(), didId, did, millis,"KHDIW","KEY_NEW_SIGN", fields);
	}

	/**
	 * Same Retrofit as buildRetrofit but on buildPooledClient. Since a new client is built each
	 * time, its connection pool serves only the calls made through this one Retrofit.
	 */
	private static Retrofit buildPooledRetrofit(int connectTimeout, int readTimeout, boolean flag) {
		return new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory1.create())
				.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.excludeFieldsWithModifiers(16, 128, 8).create())).baseUrl(getBaseUrl()).client(buildPooledClient(connectTimeout, readTimeout, flag)).build();
	}

	/**
	 * A null host changes nothing. Otherwise the host is saved under "MQTT_SERVER" and broadcast
	 * with action "MQTTSERVER_CHANGE" and extra "host" to any registered receiver.
	 */
	public static void setMqttServer(String host) {
		if (host != null) {
			PreferenceStore.getInstance(context).putString2("MQTT_SERVER", host);
			Intent intent = new Intent("MQTTSERVER_CHANGE");
			intent.putExtra("host", host);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Raw Call on the download Retrofit; path selects the file and type is not sent.
	 */
	public static Call<ResponseBody> downloadData(String didId, String did, String path) {
		long millis = System.currentTimeMillis();
		return getDownloadRetrofit().create(DeviceApi.class).getRecordFile(getToken(), getLanguage(), millis, didId, did, path,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Like getLastPosition with an extra type string placed before the time.
	 */
	public static Observable<FindLastPositionResponse> getLastPositionByIds(String didId, String did, String type, String... fields) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findLastPositionByMore(getToken(), getLanguage(), didId, did, type, millis,"KHDIW","KEY_NEW_SIGN", fields);
	}

	/**
	 * Never returns null: an unset token becomes an empty string, so callers can pass it on
	 * without checks.
	 */
	public static String getToken() {
		String current = ApiClient.token;
		return current == null ? "" : current;
	}

	/**
	 * Accepts null, which getToken later reports as an empty string. Requests already created keep
	 * the token they were given.
	 */
	public static void setToken(String token) {
		ApiClient.token = token;
	}

	/**
	 * did and didId go first, before key and value; no token is sent.
	 */
	public static ObservableWrapper<BaseResponse> saveValues(String did, String didId, String key, String value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).appDisable(did, didId, key, value, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Call form of getLastPosition for synchronous or enqueued use.
	 */
	public static Call<FindLastPositionResponse> getLastPositionCall(String didId, String did, String... fields) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findLastPositionCall(getToken(), getLanguage(), didId, did, millis,"KHDIW","KEY_NEW_SIGN", fields);
	}

	/**
	 * Sends no token; userId, did and type follow language and time.
	 */
	public static Observable<SignDataResponse> getSignData(long userId, String did, int type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).getSignStr(getLanguage(), millis, userId, did, type,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * enabled and level are bytes and reach DeviceApi as given; did comes before userId in the
	 * call.
	 */
	public static Observable<FindFallsReminderResponse> setFallsReminder(long userId, String did, byte enabled, byte level) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).setTumbleSwitch(getToken(), getLanguage(), millis, did, userId, enabled, level,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Streams the body through the download Retrofit with its 50 second read timeout and no
	 * converter.
	 */
	public static Observable<ResponseBody> downloadBody(String did, String path) {
		long millis = System.currentTimeMillis();
		return getDownloadRetrofit().create(DeviceApi.class).fileDownload(getToken(), getLanguage(), millis, did, path,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * userId and did come first; language and time follow.
	 */
	public static ObservableWrapper<FindMemberInfoResponse> getMemberInfo(long userId, String did) {
		return getDefaultRetrofit().create(DeviceApi.class).findUserMemInfo(userId, did, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Targets the upload server with a 60 second read timeout and the same Gson setup as
	 * buildRetrofit, built anew each time.
	 */
	private static Retrofit getUploadRetrofit() {
		return new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory1.create())
				.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.excludeFieldsWithModifiers(16, 128, 8).create())).baseUrl(getUploadUrl()).client(buildClient(5, 60, false)).build();
	}

	/**
	 * Ends with "SECRPRO" like the other app-store calls.
	 */
	public static ObservableWrapper<BaseResponse> sendSecureTriple(String did, String key, String value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).delDidAppVernoInfo(getToken(), did, key, value, getLanguage(), millis,"KHDIW","SECRPRO");
	}

	/**
	 * Same hand-built multipart layout as uploadFile, but signed through HashUtil.sign. Every text
	 * field in params also goes into signMap under the same condition, so the two maps stay in
	 * step.
	 */
	public static Observable<BaseResponse> uploadDeviceFile(String didId, String did, long userId, byte type, byte fileType, File file, String uploadTime) {
		long millis = System.currentTimeMillis();
		Map<String, RequestBody> params = new HashMap<>();
		// A null file sends only the text fields.
		if (file != null) {
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
			params.put("data\";filename=\"" + file.getName(), requestBody);
		}
		params.put("language", TextBodies.toTextBody(getLanguage()));
		params.put("timestamppp", TextBodies.toTextBody(String.valueOf(millis)));
		params.put("did_id", TextBodies.toTextBody(didId));
		params.put("did", TextBodies.toTextBody(did));
		params.put("type", TextBodies.toTextBody(String.valueOf(type)));
		params.put("file_type", TextBodies.toTextBody(String.valueOf(fileType)));
		params.put("user_id", TextBodies.toTextBody(String.valueOf(userId)));
		// upload_time is added to both maps under the same null check. Otherwise the sign would be
		// computed over a different field set than the one sent.
		if (uploadTime != null) {
			params.put("upload_time", TextBodies.toTextBody(uploadTime));
		}
		params.put("sign_flag", TextBodies.toTextBody("KHDIW"));
		Map<String, String> signMap = new HashMap<>();
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("did_id", didId);
		signMap.put("did", did);
		signMap.put("type", String.valueOf(type));
		signMap.put("file_type", String.valueOf(fileType));
		signMap.put("user_id", String.valueOf(userId));
		if (uploadTime != null) {
			signMap.put("upload_time", uploadTime);
		}
		signMap.put("sign_flag", "KHDIW");
		// The sign is computed from signMap alone, so the file part is not covered by it.
		params.put("sign", TextBodies.toTextBody(HashUtil.sign(signMap, "SECRPRO")));
		return getDefaultRetrofit().create(DeviceApi.class).addPingbaoInfo(getToken(), params);
	}

	/**
	 * userId, did and date come first; no token is sent.
	 */
	public static Observable<MemberRecorderResponse> getMemberRecorder(long userId, String did, String date) {
		return getDefaultRetrofit().create(DeviceApi.class).findPayRecordByUserId(userId, did, date, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Lazy load: a second check inside the class lock means two first callers read preferences
	 * only once. A built-in default is used when nothing is saved, and each call still passes the
	 * cached value through ServerConfig.resolve.
	 */
	public static String getUploadUrl() {
		if (uploadUrl == null) {
			synchronized (ApiClient.class) {
				if (uploadUrl == null) {
					uploadUrl = PreferenceStore.getInstance(context).getStringOr("UPLOAD_URL", "https://upload.service.example:10000");
				}
			}
		}
		return ServerConfig.resolve(uploadUrl);
	}

	/**
	 * type is a byte and goes after userId.
	 */
	public static Observable<BaseResponse> setDeviceFlag(String didId, String did, long userId, byte type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upSetInfoDnd0(getToken(), getLanguage(), didId, did, userId, type, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Pooled client with the usual 5 and 30 second timeouts; no token is sent.
	 */
	public static Observable<FindAdInfoNewResponse> getAdInfo(int type, String did, String position) {
		long millis = System.currentTimeMillis();
		return buildPooledRetrofit(5, 30, false).create(DeviceApi.class).findAdInfoNew(getLanguage(), type, millis, did, position,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * didId precedes did after the token and language.
	 */
	public static Observable<FindTelResponse> getTel(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findTelbookInfo(getToken(), getLanguage(), didId, did, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * did and the user id as a string, with no token.
	 */
	public static ObservableWrapper<TxRoomKeyResponse> getTxRoomKey(String did, String userId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).txyGetDevTRTCParams(did, userId, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Reads did, time_id, time, open and type from the entry, so a null entry throws before any
	 * request is built.
	 */
	public static ObservableWrapper<BaseResponse> uploadTimerMeasure(BTTimerMeasureEntry entry) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upBodytempTimeSetInfo(getLanguage(), millis, entry.did, entry.time_id, entry.time, entry.open, entry.type,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * page and pageSize go before date; the time is last among the variable values.
	 */
	public static Observable<FindAlarmInfoResponse> getAlarmInfo(String didId, String did, int page, int pageSize, String date) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findAlarmInfo(getToken(), getLanguage(), didId, did, page, pageSize, date, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Raw Call for the photo wall; did comes before userId.
	 */
	public static Call<PhotoWallResponse> getPhotoWall(String did, long userId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findPictrueDoorInfo(getToken(), getLanguage(), millis, did, userId,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Only stores the reference. It must be called before any method that touches preferences,
	 * cookies, broadcasts or the SSL client.
	 */
	public static void init(Context context) {
		ApiClient.context = context;
	}

	/**
	 * name, phone and remark follow didId, did and userId.
	 */
	public static Observable<BaseResponse> updateMemberInfo(long userId, String did, String didId, String name, String phone, String remark) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upSetInfoDnd(getToken(), getLanguage(), millis, didId, did, userId, name, phone, remark,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * didId precedes did.
	 */
	public static Observable<ApnListResponse> getApnList(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findApnInfo(getToken(), getLanguage(), millis, didId, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "findMembersInfo"; type follows did.
	 */
	public static ObservableWrapper<DevicePositionMemberResponse> findPositionChargeInfo(String did, int type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).deviceMemberPosition("findMembersInfo", getLanguage(), millis, did, type,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Ends with "SECRPRO" like the other app-store calls; key and value follow did and didId.
	 */
	public static ObservableWrapper<BaseResponse> sendAppDownloadCommand(String did, String didId, String key, String value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDidAppVernoInfo(getToken(), did, didId, key, value, getLanguage(), millis,"KHDIW","SECRPRO");
	}

	/**
	 * name and relation are the last business values.
	 */
	public static Observable<BaseResponse> updateAppSettings(long userId, String did, String didId, String name, String relation) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upUserDeviceInfo(getToken(), getLanguage(), millis, userId, did, didId, name, relation,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * version, platform and type follow the ids.
	 */
	public static Observable<FindAppAndDeviceConfigResponse> queryAppDeviceConfig(long userId, String did, String didId, String version, int platform, int type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findAppAndDeviceConfig(getToken(), getLanguage(), millis, userId, did, didId, version, platform, type,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Sends no language and no token, and the two constants come reversed.
	 */
	public static Observable<PositionCorrectResponse> getPositionCorrect(String did, String position) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findPositionCorrectInfo(did, position, millis,"KEY_NEW_SIGN","KHDIW");
	}

	/**
	 * userId, did and type go first; no token is sent.
	 */
	public static Observable<MemberResponse> getMembers(long userId, String did, int type) {
		return getDefaultRetrofit().create(DeviceApi.class).findLevelConf(userId, did, type, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * key and value follow didId and did; no token is sent.
	 */
	public static Observable<BaseResponse> sendStatusQuery(String didId, String did, String key, String value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDeviceCardInfo(getLanguage(), millis, didId, did, key, value,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "find" for appFnControl; modifyRecord writes through appFnInfo with "modify".
	 */
	public static ObservableWrapper<AppControlResponse> findAppControlList(String did, String didId) {
		return getDefaultRetrofit().create(DeviceApi.class).appFnControl("find", did, didId, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The start and end times are strings passed as given.
	 */
	public static Observable<PositionRecordResponse> getPositionRecords(String didId, String did, String startTime, String endTime) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findPositionRecordByOneday(getToken(), getLanguage(), didId, did, startTime, endTime, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Uploads to the upload server as a standard multipart part named myfile, with the text fields
	 * signed through HashUtil.sign. Unlike the other uploads it sends no sign_flag, and the
	 * filename field is sent but not signed.
	 */
	public static ObservableWrapper<BaseResponse> uploadAvatar(File file, String appVersion, long accountId, String mac, String userId) {
		long millis = System.currentTimeMillis();
		Map<String, RequestBody> params = new HashMap<>();
		// This body uses the multipart/form-data type, not the octet-stream type of the other
		// uploads.
		RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
		if (file != null) {
			params.put("filename", TextBodies.toTextBody(file.getName()));
		}
		params.put("language", TextBodies.toTextBody(getLanguage()));
		params.put("timestamppp", TextBodies.toTextBody(String.valueOf(millis)));
		params.put("app_versions", TextBodies.toTextBody(appVersion));
		params.put("user_id", TextBodies.toTextBody(String.valueOf(userId)));
		params.put("mac", TextBodies.toTextBody(mac));
		// Fixed platform value "0", signed with the rest of the fields.
		params.put("phone_plat", TextBodies.toTextBody("0"));
		Map<String, String> signMap = new HashMap<>();
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("app_versions", appVersion);
		signMap.put("user_id", String.valueOf(userId));
		signMap.put("mac", mac);
		signMap.put("phone_plat", "0");
		params.put("sign", TextBodies.toTextBody(HashUtil.sign(signMap, "SECRPRO")));
		// The file goes as its own MultipartBody.Part rather than through the map-key form used
		// elsewhere; file.getName is read again here.
		return getUploadRetrofit().create(DeviceApi.class).uploadFile(params, MultipartBody.Part.createFormData("myfile", file.getName(), requestBody));
	}

	/**
	 * value is a string; userId goes after didId and did.
	 */
	public static Observable<BaseResponse> setRecordFlag(String did, String didId, long userId, String value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDevicePhone(getToken(), getLanguage(), didId, did, userId, value, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Takes no arguments beyond language and time.
	 */
	public static ObservableWrapper<AppStoreBannerResponse> getAppStoreBanner() {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).pushWatchActiviFind(getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * date selects the records; didId comes first.
	 */
	public static Observable<RemoteRecordResponse> getRemoteRecords(String didId, String did, String date) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).getRecord(getToken(), getLanguage(), millis, didId, did, date,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Hand-built signed multipart like uploadDeviceFile, with did sent twice, as id and as did.
	 * snum is added only when positive: snum 0 leaves the field out of both maps, while snum 3
	 * adds "3" to each.
	 */
	public static Observable<AddTelBookXInfoResponse> uploadTelBookEntry(String did, String didId, int snum, String tel, String name, File file, String uploadTime, int pathType) {
		long millis = System.currentTimeMillis();
		Map<String, RequestBody> params = new HashMap<>();
		if (file != null) {
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
			params.put("data\";filename=\"" + file.getName(), requestBody);
		}
		if (uploadTime != null) {
			params.put("upload_time", TextBodies.toTextBody(uploadTime));
		}
		params.put("language", TextBodies.toTextBody(getLanguage()));
		params.put("timestamppp", TextBodies.toTextBody(String.valueOf(millis)));
		params.put("did_id", TextBodies.toTextBody(didId));
		params.put("id", TextBodies.toTextBody(did));
		params.put("did", TextBodies.toTextBody(did));
		if (snum > 0) {
			params.put("snum", TextBodies.toTextBody(String.valueOf(snum)));
		}
		params.put("tel", TextBodies.toTextBody(tel));
		params.put("name", TextBodies.toTextBody(name));
		params.put("path_type", TextBodies.toTextBody(String.valueOf(pathType)));
		params.put("sign_flag", TextBodies.toTextBody("KHDIW"));
		Map<String, String> signMap = new HashMap<>();
		if (uploadTime != null) {
			signMap.put("upload_time", uploadTime);
		}
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("did_id", didId);
		signMap.put("id", did);
		signMap.put("did", did);
		if (snum > 0) {
			signMap.put("snum", String.valueOf(snum));
		}
		signMap.put("tel", tel);
		signMap.put("name", name);
		signMap.put("path_type", String.valueOf(pathType));
		signMap.put("sign_flag", "KHDIW");
		params.put("sign", TextBodies.toTextBody(HashUtil.sign(signMap, "SECRPRO")));
		// Sent to modTelbookXInfo; uploadTelBookWithAvatar builds nearly the same body for
		// addTelbookXInfo.
		return getDefaultRetrofit().create(DeviceApi.class).modTelbookXInfo(getToken(), params);
	}

	/**
	 * mode and value are ints placed between did and didId.
	 */
	public static ObservableWrapper<BaseResponse> updateSettingValues(String did, int mode, int value, String didId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDidAppUseTimeInfo(did, mode, value, didId, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Takes no arguments beyond language and time.
	 */
	public static ObservableWrapper<AppStoreClassfyResponse> findAppStoreClassfy() {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDsAppCategoryInfo(getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "find" for the overview.
	 */
	public static ObservableWrapper<RtosBpResponse> getRtosBp(long userId, String did) {
		return getDefaultRetrofit().create(DeviceApi.class).rtosBpOverview("find", userId, did, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Signed multipart for a voice clock entry. week_days, content and upload_time are optional
	 * and pass the same null check in both maps, while snum and switch_flag are always sent, even
	 * when 0.
	 */
	public static Observable<AddTelBookXInfoResponse> uploadScheduleEntry(String didId, String did, String time, int type, String weekDays, String content, File file, String uploadTime, int snum, int switchFlag) {
		long millis = System.currentTimeMillis();
		Map<String, RequestBody> params = new HashMap<>();
		if (file != null) {
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
			params.put("data\";filename=\"" + file.getName(), requestBody);
		}
		params.put("language", TextBodies.toTextBody(getLanguage()));
		params.put("timestamppp", TextBodies.toTextBody(String.valueOf(millis)));
		params.put("did_id", TextBodies.toTextBody(didId));
		params.put("did", TextBodies.toTextBody(did));
		params.put("time", TextBodies.toTextBody(time));
		params.put("type", TextBodies.toTextBody(String.valueOf(type)));
		if (weekDays != null) {
			params.put("week_days", TextBodies.toTextBody(weekDays));
		}
		if (content != null) {
			params.put("content", TextBodies.toTextBody(content));
		}
		if (uploadTime != null) {
			params.put("upload_time", TextBodies.toTextBody(uploadTime));
		}
		params.put("snum", TextBodies.toTextBody(String.valueOf(snum)));
		params.put("switch_flag", TextBodies.toTextBody(String.valueOf(switchFlag)));
		params.put("sign_flag", TextBodies.toTextBody("KHDIW"));
		Map<String, String> signMap = new HashMap<>();
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("did_id", didId);
		signMap.put("did", did);
		signMap.put("time", time);
		signMap.put("type", String.valueOf(type));
		if (weekDays != null) {
			signMap.put("week_days", weekDays);
		}
		if (content != null) {
			signMap.put("content", content);
		}
		if (uploadTime != null) {
			signMap.put("upload_time", uploadTime);
		}
		signMap.put("snum", String.valueOf(snum));
		signMap.put("switch_flag", String.valueOf(switchFlag));
		signMap.put("sign_flag", "KHDIW");
		params.put("sign", TextBodies.toTextBody(HashUtil.sign(signMap, "SECRPRO")));
		// Goes to modVoiceTMClockInfo; uploadWeekSchedule sends its body to addVoiceTMClockInfo.
		return getDefaultRetrofit().create(DeviceApi.class).modVoiceTMClockInfo(getToken(), params);
	}

	/**
	 * flag is an int sent after did; no token is sent.
	 */
	public static Observable<BaseResponse> updateCount(String did, int flag) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDidMessageSetInfo(getLanguage(), millis, did, flag,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Takes no arguments beyond language and time.
	 */
	public static ObservableWrapper<AppStoreRecommendResponse> findAppStoreRecommend() {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDsAppConfig(getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "findAppList".
	 */
	public static ObservableWrapper<RtosListResponse> findRtosAppList(long userId, String did, String didId) {
		return getDefaultRetrofit().create(DeviceApi.class).rtosList("findAppList", userId, did, didId, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The password is encoded with HashUtil.encodePassword before sending, so the raw value never
	 * enters the request. No token is sent.
	 */
	public static Observable<UserLoginResponse> login(String account, String password, String pushToken, int platform, String version, int type) {
		long millis = System.currentTimeMillis();
		String encodedPassword = HashUtil.encodePassword(password);
		return getDefaultRetrofit().create(DeviceApi.class).userLogin(getLanguage(), pushToken, encodedPassword, account, platform, version, type, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * state is an int sent after did.
	 */
	public static Observable<BaseResponse> updateFlag(String did, int state) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDidRefusePhoneSetInfo(did, state, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "find"; saveDeviceItem writes through setDevAcallInfo with "save".
	 */
	public static ObservableWrapper<AutoJtSetResponse> getAutoJtSettings(long userId, String did, String didId) {
		return getDefaultRetrofit().create(DeviceApi.class).setDevAcallInfoBasic("find", userId, did, didId, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * didId precedes did.
	 */
	public static Observable<FindScheduleInfoResponse> getSchedule(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findScheduleInfo(getToken(), getLanguage(), millis, didId, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * loginName is placed between userId and did in the call, unlike the order of this method's
	 * parameters.
	 */
	public static Observable<AddDeviceResponse> addDevice(long userId, String did, String name, String phone, String relation, int type, String code, String loginName, String avatar) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).addUserDeviceInfoNew(getLanguage(), millis, userId, loginName, did, name, phone, relation, type, code, avatar,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * A userId of 0 or less is passed as null instead of its digits, and type goes last, after the
	 * two constants. The same userId rule recurs in the health and clock setters below.
	 */
	public static Observable<BaseResponse> sendDeviceCommand(String didId, String did, long userId, byte type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upHealthSetStepOpen(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null,"KHDIW","KEY_NEW_SIGN", type);
	}

	/**
	 * did is passed before didId here.
	 */
	public static Observable<FindBabyInfoResponse> getBabyInfo(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findBadyInfo(getToken(), getLanguage(), did, didId, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * didId precedes did.
	 */
	public static Observable<SettingResponse> getSettings(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findSettingInfo(getToken(), getLanguage(), didId, did, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * value is an int sent after did.
	 */
	public static Observable<BaseResponse> updateSettingValue(String didId, String did, int value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).delRailInfo(getToken(), getLanguage(), millis, didId, did, value,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The userId rule as in sendDeviceCommand; the three strings follow it.
	 */
	public static Observable<BaseResponse> updateDeviceFlags(String didId, String did, long userId, String first, String second, String third) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upHealthSetSteptime(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, first, second, third,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Sends the current local time in yyyy-MM-dd HH:mm:ss form before the requested date.
	 */
	public static Observable<FindBpxyInfoResponse> getBpxyInfo(String didId, String did, String date) {
		long millis = System.currentTimeMillis();
		String now = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
		return getDefaultRetrofit().create(DeviceApi.class).findBpxyInfoByOneday(getToken(), getLanguage(), millis, didId, did, now, date,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Call form of getSettings.
	 */
	public static Call<SettingResponse> getSettingsCall(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findSettingInfoCall(getToken(), getLanguage(), didId, did, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * userId stays a string here and is passed as given.
	 */
	public static Observable<FindRailResponse1> getRailInfo(String didId, String did, String userId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findRailInfo(getToken(), getLanguage(), millis, didId, did, userId,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The userId rule as in sendDeviceCommand.
	 */
	public static Observable<BaseResponse> updateHealthSet(String didId, String did, long userId, String message, byte type) {
		long millis = System.currentTimeMillis();
		// The type (sleepopen) always goes along; a null message (sleeptime) is left out.
		String noUser = null;
		return getDefaultRetrofit().create(DeviceApi.class).upHealthSet(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : noUser, message,"KHDIW","KEY_NEW_SIGN", type);
	}

	/**
	 * Uses the language argument instead of getLanguage, and sends no token.
	 */
	public static Observable<TempResponse> getTemp(String did, int type, String language) {
		return getDefaultRetrofit().create(DeviceApi.class).findBodyTempLog(did, type, System.currentTimeMillis(), language,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "find".
	 */
	public static ObservableWrapper<StudentInfoResponse> getStudentInfo(String did) {
		return getDefaultRetrofit().create(DeviceApi.class).findStudentInfo("find", did, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * did precedes didId in this call.
	 */
	public static Observable<FindUserDeviceInfoResponse> getUserDeviceInfo(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findUserDeviceByDid(getToken(), getLanguage(), millis, did, didId,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The userId rule as in sendDeviceCommand.
	 */
	public static Observable<BaseResponse> updateDeviceSetting(String didId, String did, long userId, int value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upHealthSetStep(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, value,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Adds or replaces one cookie, then rewrites the whole saved string from the in-memory map as
	 * name=value; pairs. commit writes synchronously, so the call blocks until the preference file
	 * is written.
	 */
	public static void putCookie(String name, String value) {
		Map<String, String> current = ApiClient.cookies;
		current.put(name, value);
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : current.entrySet()) {
			builder.append(entry.getKey());
			builder.append("=");
			builder.append(entry.getValue());
			builder.append(";");
		}
		// Same preference file and key that getCookies reads back.
		context.getSharedPreferences("sdk_cookie_manager", Context.MODE_PRIVATE).edit().putString("cookie", builder.toString()).commit();
	}

	/**
	 * Only did beside language and time.
	 */
	public static ObservableWrapper<BTTimerMeasureResponse> getTimerMeasure(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findBodytempTimeSetInfo(getLanguage(), millis, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The constants are reversed; userId goes before didId.
	 */
	public static Observable<ChatRecordResponse> getChatRecords(String didId, String did, long userId, String date) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findTalkNewInfo(getToken(), getLanguage(), userId, didId, did, date, millis,"KEY_NEW_SIGN","KHDIW");
	}

	/**
	 * userId, did and type follow language and time.
	 */
	public static Observable<FindUserDeviceInfoResponse> getDeviceInfoByUser(long userId, String did, int type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findNewUserDeviceInfo(getLanguage(), millis, userId, did, type,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The userId rule as in sendDeviceCommand.
	 */
	public static ObservableWrapper<BaseResponse> setDeviceNumber(String didId, String did, long userId, int value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upHealthSetTarget(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, value,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The constants are reversed; name, phone and remark follow did.
	 */
	public static Observable<FindJxshResponse> addJxshInfo(String did, String name, String phone, String remark) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).jxAddJxshInfo(did, name, phone, remark, getLanguage(), millis,"KEY_NEW_SIGN","KHDIW");
	}

	/**
	 * Reads did, lowbt, highbt, open, type and tel from the entry, so a null entry throws before
	 * the call.
	 */
	public static ObservableWrapper<BaseResponse> uploadExceptionAlarm(BTExceptionAlarmEntry entry) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upBodytempWarnSetInfo(getLanguage(), millis, entry.did, entry.lowbt, entry.highbt, entry.open, entry.type, entry.tel,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Call form on the pooled client with a 5 second read timeout.
	 */
	public static Call<ChatRecordResponse> getChatRecordCall(String didId, String did, long userId, String date) {
		long millis = System.currentTimeMillis();
		return buildPooledRetrofit(5, 5, false).create(DeviceApi.class).findTalkNewInfoCall(getToken(), getLanguage(), userId, didId, did, date, millis,"KEY_NEW_SIGN","KHDIW");
	}

	/**
	 * Encodes the password as login does. The argument right after the timestamp is null where
	 * other calls pass "KHDIW".
	 */
	public static Observable<SignUpResponse> signUp(String loginName, String userName, String password, String email, int type, String code, String country, String phone, String version) {
		long millis = System.currentTimeMillis();
		String encodedPassword = HashUtil.encodePassword(password);
		return getDefaultRetrofit().create(DeviceApi.class).registerUserInfo(getLanguage(), millis, null,"KEY_NEW_SIGN", loginName, userName, encodedPassword, type, email, code, country, phone, version);
	}

	/**
	 * The userId rule as in sendDeviceCommand.
	 */
	public static Observable<BaseResponse> setDeviceStatus(String didId, String did, long userId, int value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upHealthSetWeight(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, value,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * userId moves ahead of did in the call, so the argument order differs from this method's
	 * signature.
	 */
	public static Observable<BaseResponse> sendFiveStrings(String didId, String name, String phone, String did, String userId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).addOrderInfo(getToken(), getLanguage(), millis, didId, userId, did, name, phone,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Only did beside language and time.
	 */
	public static ObservableWrapper<BTExceptionAlarmResponse> getExceptionAlarm(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findBodytempWarnSetInfo(getLanguage(), millis, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * didId precedes did.
	 */
	public static Observable<FindTelbookXInfoResponse> getTelBookInfo(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findTelbookXInfo(getToken(), getLanguage(), millis, didId, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * A userId or railId of 0 or less is sent as null. For example railId 0 gives null, and railId
	 * 12 gives "12".
	 */
	public static Observable<BaseResponse> submitLocationInfo(String didId, String did, long userId, int railId, String name, int radius, String address, String type, double latitude, double longitude, int enabled) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upRailInfo(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null,
				railId > 0 ? String.valueOf(railId) : null, name, radius, address, type, latitude, longitude, enabled,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The constants are reversed; id and value follow did.
	 */
	public static Observable<BaseResponse> setRecordInfo(String did, int id, String value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upJxshInfo(did, id, value, getLanguage(), millis,"KEY_NEW_SIGN","KHDIW");
	}

	/**
	 * The constants come right after the timestamp, before the location fields.
	 */
	public static Observable<BaseResponse> postLocationData(String did, String userId, int type, int accuracy, double latitude, double longitude, String address, String remark) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).addPositionCorrectInfo(did, userId, millis,"KEY_NEW_SIGN","KHDIW", type, accuracy, latitude, longitude, address, remark);
	}

	/**
	 * now is passed twice, followed by the requested date.
	 */
	public static Observable<FindBpInfoResponse> getBpInfo(String did, String didId, String date) {
		long millis = System.currentTimeMillis();
		String now = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
		return getDefaultRetrofit().create(DeviceApi.class).findBpInfoByOneday(getToken(), did, didId, now, now, date, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * did comes before userId.
	 */
	public static Observable<FindFallsReminderResponse> getFallsReminderByUser(long userId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findTumbleSwitch(getToken(), getLanguage(), millis, did, userId,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * name, phone, email and avatar follow userId.
	 */
	public static Observable<BaseResponse> updateRecord(long userId, String name, String phone, String email, String avatar) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDidStr(getToken(), getLanguage(), millis, userId, name, phone, email, avatar,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Sent to the collection server. Its Retrofit has only the plain RxJava adapter, so the result
	 * is an Observable.
	 */
	public static Observable<BaseResponse> updateDeviceOrder(int type, String did, int action, String page, String extra) {
		long millis = System.currentTimeMillis();
		return getCollectionRetrofit().create(DeviceApi.class).hwAddPushTokenInfo(type, did, action, page, extra, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Signs first and then copies every signMap entry into params, so the sent text fields always
	 * equal the signed ones. loginName goes through String.valueOf, so null becomes the text
	 * "null"; message is optional.
	 */
	public static Call<ChatSendResponse> sendChatMessage(String loginName, long userId, String didId, String did, int fileType, int flag, String message, String filePath) {
		long millis = System.currentTimeMillis();
		Map<String, String> signMap = new HashMap<>();
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("did_id", didId);
		signMap.put("did", did);
		signMap.put("user_id", String.valueOf(userId));
		signMap.put("loginname", String.valueOf(loginName));
		signMap.put("file_type", String.valueOf(fileType));
		signMap.put("flag", String.valueOf(flag));
		signMap.put("sign_flag", "KHDIW");
		if (message != null) {
			signMap.put("message", message);
		}
		// The sign is taken before the file part and the sign field are added, so neither is
		// covered by it.
		String sign = HashUtil.sign(signMap, "SECRPRO");
		Map<String, RequestBody> params = new HashMap<>();
		for (Map.Entry<String, String> entry : signMap.entrySet()) {
			params.put(entry.getKey(), TextBodies.toTextBody(entry.getValue()));
		}
		// Without a filePath the message is sent as text fields only.
		if (filePath != null) {
			File file = new File(filePath);
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
			params.put("data\";filename=\"" + file.getName(), requestBody);
		}
		params.put("sign", TextBodies.toTextBody(sign));
		return getDefaultRetrofit().create(DeviceApi.class).addTalkNewInfo(getToken(), params);
	}

	/**
	 * Sends the current local time in yyyy-MM-dd HH:mm:ss form before the requested date.
	 */
	public static ObservableWrapper<FindBmpInfoResponse> getBmpInfo(String didId, String did, String date) {
		long millis = System.currentTimeMillis();
		String now = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
		return getDefaultRetrofit().create(DeviceApi.class).findBpmInfoByOneday(getToken(), getLanguage(), millis, didId, did, now, date,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * did and type follow language and time.
	 */
	public static Observable<CacheCmdResponse> getCacheCommand(String did, String type) {
		return getDefaultRetrofit().create(DeviceApi.class).findUdpCache(getLanguage(), System.currentTimeMillis(), did, type,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * flag is an int sent after did.
	 */
	public static Observable<BaseResponse> updateDeviceMode(long userId, String did, int flag) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upUserInfoRedheart(getToken(), getLanguage(), millis, userId, did, flag,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * startTime sits between didId and did in the call, and endTime follows did.
	 */
	public static Observable<BaseResponse> updateSmsSetting(String did, String didId, String startTime, String endTime, int type, int interval, int enabled) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upSetInfoSwitches(getToken(), getLanguage(), millis, didId, startTime, did, endTime, type, interval, enabled,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same layout as uploadTelBookEntry, but without snum. uploadTime is skipped when empty, not only
	 * when null.
	 */
	public static Observable<AddTelBookXInfoResponse> uploadTelBookWithAvatar(String did, String didId, String tel, String name, File file, String uploadTime, int pathType) {
		long millis = System.currentTimeMillis();
		Map<String, RequestBody> params = new HashMap<>();
		if (file != null) {
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
			params.put("data\";filename=\"" + file.getName(), requestBody);
		}
		if (!TextUtils.isEmpty(uploadTime)) {
			params.put("upload_time", TextBodies.toTextBody(uploadTime));
		}
		params.put("language", TextBodies.toTextBody(getLanguage()));
		params.put("timestamppp", TextBodies.toTextBody(String.valueOf(millis)));
		params.put("did_id", TextBodies.toTextBody(didId));
		params.put("id", TextBodies.toTextBody(did));
		params.put("did", TextBodies.toTextBody(did));
		params.put("tel", TextBodies.toTextBody(tel));
		params.put("name", TextBodies.toTextBody(name));
		params.put("path_type", TextBodies.toTextBody(String.valueOf(pathType)));
		params.put("sign_flag", TextBodies.toTextBody("KHDIW"));
		Map<String, String> signMap = new HashMap<>();
		if (!TextUtils.isEmpty(uploadTime)) {
			signMap.put("upload_time", uploadTime);
		}
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("did_id", didId);
		signMap.put("id", did);
		signMap.put("did", did);
		signMap.put("tel", tel);
		signMap.put("name", name);
		signMap.put("path_type", String.valueOf(pathType));
		signMap.put("sign_flag", "KHDIW");
		params.put("sign", TextBodies.toTextBody(HashUtil.sign(signMap, "SECRPRO")));
		// Posts to addTelbookXInfo, while uploadTelBookEntry posts to modTelbookXInfo.
		return getDefaultRetrofit().create(DeviceApi.class).addTelbookXInfo(getToken(), params);
	}

	/**
	 * Fixed action "findList".
	 */
	public static ObservableWrapper<CallLogResponse> findCallLogs(String did, long userId, String didId) {
		return getDefaultRetrofit().create(DeviceApi.class).devCallLog("findList", userId, did, didId, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * didId precedes did.
	 */
	public static Observable<FindVoiceTMClockInfoResponse> getVoiceClockInfo(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findVoiceTMClockInfo(getToken(), getLanguage(), millis, didId, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Generic response whose data is a list of OnOffInfo; Retrofit passes that full type to Gson.
	 * No language is sent.
	 */
	public static Observable<BaseGenericResponse<List<OnOffInfo>>> getOnOffInfo(String didId, String did) {
		return getDefaultRetrofit().create(DeviceApi.class).findDidOnOffInfo(getToken(), didId, did, System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Ten values go through in order after language, time and the ids.
	 */
	public static Observable<BaseResponse> updateDeviceParams(String didId, String did, String startTime, String endTime, String weekDays, String content, int type, int interval, int count, int enabled) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upNewDndSetInfo(getLanguage(), millis, did, didId, startTime, endTime, weekDays, content, type, interval, count, enabled,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same field layout and signing as uploadScheduleEntry, without snum and switch_flag.
	 */
	public static Observable<AddTelBookXInfoResponse> uploadWeekSchedule(String didId, String did, String time, int type, String weekDays, String content, File file, String uploadTime) {
		// upload_time is put before week_days and content here. Insertion order into a HashMap
		// does not change which fields are signed.
		long millis = System.currentTimeMillis();
		Map<String, RequestBody> params = new HashMap<>();
		if (file != null) {
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
			params.put("data\";filename=\"" + file.getName(), requestBody);
		}
		params.put("language", TextBodies.toTextBody(getLanguage()));
		params.put("timestamppp", TextBodies.toTextBody(String.valueOf(millis)));
		params.put("did_id", TextBodies.toTextBody(didId));
		params.put("did", TextBodies.toTextBody(did));
		params.put("time", TextBodies.toTextBody(time));
		params.put("type", TextBodies.toTextBody(String.valueOf(type)));
		if (uploadTime != null) {
			params.put("upload_time", TextBodies.toTextBody(uploadTime));
		}
		if (weekDays != null) {
			params.put("week_days", TextBodies.toTextBody(weekDays));
		}
		if (content != null) {
			params.put("content", TextBodies.toTextBody(content));
		}
		params.put("sign_flag", TextBodies.toTextBody("KHDIW"));
		Map<String, String> signMap = new HashMap<>();
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("did_id", didId);
		signMap.put("did", did);
		signMap.put("time", time);
		signMap.put("type", String.valueOf(type));
		if (uploadTime != null) {
			signMap.put("upload_time", uploadTime);
		}
		if (weekDays != null) {
			signMap.put("week_days", weekDays);
		}
		if (content != null) {
			signMap.put("content", content);
		}
		signMap.put("sign_flag", "KHDIW");
		params.put("sign", TextBodies.toTextBody(HashUtil.sign(signMap, "SECRPRO")));
		// Posts to addVoiceTMClockInfo.
		return getDefaultRetrofit().create(DeviceApi.class).addVoiceTMClockInfo(getToken(), params);
	}

	/**
	 * did precedes didId.
	 */
	public static Observable<CardFriendsResponse> getCardFriends(String did, String didId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDeviceCardFriendsInfo(getLanguage(), millis, did, didId,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * didId precedes did.
	 */
	public static Observable<FindWhiteInfoResponse> getWhiteList(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findWhiteInfo(getToken(), getLanguage(), didId, did, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * No language is sent; the time is taken inline.
	 */
	public static Observable<BaseResponse> setOnOff(String didId, String did, int id, int type, int enabled, int hour, int minute, String weekDays) {
		return getDefaultRetrofit().create(DeviceApi.class).onoffUpDidOnOffInfo(getToken(), didId, did, id, type, enabled, hour, minute, weekDays, System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * A repeatType of 3 keeps the caller's weekDays, and any other value replaces them with
	 * "0000000". enabled true is sent as 2 and false as 1. For repeatType 1, weekDays "1111100"
	 * and enabled false, the call sends "0000000", 1 and 1.
	 */
	public static Observable<BaseResponse> setDeviceSwitch(long userId, String didId, String did, String time, int repeatType, boolean enabled, String weekDays) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upClockInfo1(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, time, repeatType == 3 ? weekDays : "0000000",
				repeatType, enabled ? 2 : 1,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * value is an int sent after the ids.
	 */
	public static Observable<BaseResponse> updateDeviceEntry(String did, String didId, int value) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).appAccRestore(did, didId, value, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * did precedes didId.
	 */
	public static Observable<FindClockResponse> getClockSettings(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDrinkremindInfo(getToken(), getLanguage(), did, didId, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * didId precedes did.
	 */
	public static Observable<FindWifiInfoResponse> getWifiInfo(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findWifiInfo(getToken(), getLanguage(), millis, didId, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Eleven member fields go through in order before language and time.
	 */
	public static Observable<FindMemberInfoResponse> updateMemberRecord(long userId, String did, int relation, String name, int gender, String phone,
			String birthday, String height, String weight, String avatar, String remark) {
		return getDefaultRetrofit().create(DeviceApi.class).payReport(userId, did, relation, name, gender, phone, birthday, height, weight, avatar, remark, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same encoding as setDeviceSwitch: weekDays only for repeatType 3, 2 for enabled and 1 for
	 * disabled, and null for a userId of 0 or less.
	 */
	public static Observable<BaseResponse> updateDeviceSwitchFlag(long userId, String didId, String did, String time, int repeatType, boolean enabled, String weekDays) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upClockInfo2(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, time, repeatType == 3 ? weekDays : "0000000",
				repeatType, enabled ? 2 : 1,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Goes to the collection server and reads ad_un_id, ad_type and m_flag from advertise, which
	 * must not be null. position is passed before action.
	 */
	public static Observable<BaseResponse> submitAdvertiseStat(String did, String userId, Advertise2 advertise, int action, int position, double latitude,
			double longitude, String extra) {
		long millis = System.currentTimeMillis();
		return getCollectionRetrofit().create(DeviceApi.class).appAdReport(getLanguage(), millis, did, userId, advertise.ad_un_id, advertise.ad_type, advertise.m_flag, position, action, latitude,
				longitude, extra,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * page is a boxed Integer and may be null.
	 */
	public static ObservableWrapper<CloudAlbumResponse> getCloudAlbum(Integer page, String did) {
		return getDefaultRetrofit().create(DeviceApi.class).rtosCloudPhoto(page, did, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * appId and version follow did.
	 */
	public static ObservableWrapper<AppDetailResponse> getAppDetail(String did, String appId, String version) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDsOneAppInfoDetail(getLanguage(), millis, did, appId, version,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "verifyOrder". The argument order differs from the signature, with userId right
	 * after orderNo and count before currency.
	 */
	public static Observable<FindMemberInfoResponse> verifyPaymentOrder(String orderNo, String did, String didId, int payType, String receipt, String productId,
			String transactionId, String userId, int count, String price, String currency) {
		return getDefaultRetrofit().create(DeviceApi.class).deviceMemberAppPay("verifyOrder", orderNo, userId, did, count, currency, didId, price, payType, receipt, productId, transactionId, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same encoding as setDeviceSwitch for weekDays, enabled and userId.
	 */
	public static Observable<BaseResponse> updateDeviceFlagValue(long userId, String didId, String did, String time, int repeatType, boolean enabled, String weekDays) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upClockInfo3(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, time, repeatType == 3 ? weekDays : "0000000",
				repeatType, enabled ? 2 : 1,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Collection server; source goes before type and accuracy.
	 */
	public static Observable<BaseResponse> postLocation(int type, int accuracy, int source, double latitude, double longitude) {
		long millis = System.currentTimeMillis();
		return getCollectionRetrofit().create(DeviceApi.class).appAdPosReport(getLanguage(), millis, source, type, accuracy, latitude, longitude,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * userId and did come first.
	 */
	public static ObservableWrapper<FindDevPwdResponse> getDevicePassword(long userId, String did) {
		return getDefaultRetrofit().create(DeviceApi.class).findDevPasswordVcode(userId, did, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Ends with "SECRPRO" like the other app-store calls.
	 */
	public static ObservableWrapper<AppStoreAppInfo> getAppStoreAppInfo(String did, String didId, String appId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDsAppInfoLite(getToken(), did, didId, appId, getLanguage(), millis,"KHDIW","SECRPRO");
	}

	/**
	 * file must not be null, because its name and body are read first. did is sent twice, as id
	 * and as did.
	 */
	public static Call<ChatSendResponse> sendChatFile(long userId, String didId, String did, String imei, File file) {
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
		long millis = System.currentTimeMillis();
		Map<String, RequestBody> params = new HashMap<>();
		params.put("data\";filename=\"" + file.getName(), requestBody);
		params.put("language", TextBodies.toTextBody(getLanguage()));
		params.put("timestamppp", TextBodies.toTextBody(String.valueOf(millis)));
		params.put("did_id", TextBodies.toTextBody(didId));
		params.put("id", TextBodies.toTextBody(did));
		params.put("did", TextBodies.toTextBody(did));
		params.put("user_id", TextBodies.toTextBody(String.valueOf(userId)));
		params.put("imei", TextBodies.toTextBody(imei));
		params.put("sign_flag", TextBodies.toTextBody("KHDIW"));
		Map<String, String> signMap = new HashMap<>();
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("did_id", didId);
		signMap.put("id", did);
		signMap.put("did", did);
		signMap.put("user_id", String.valueOf(userId));
		signMap.put("imei", imei);
		signMap.put("sign_flag", "KHDIW");
		params.put("sign", TextBodies.toTextBody(HashUtil.sign(signMap, "SECRPRO")));
		// Posts to postAudioRecord; sendChatFileToDevice sends the same body to postPhotoInfo.
		return getDefaultRetrofit().create(DeviceApi.class).postAudioRecord(getToken(), params);
	}

	/**
	 * Same encoding as setDeviceSwitch for weekDays, enabled and userId.
	 */
	public static Observable<BaseResponse> updateDeviceStatusFlags(long userId, String didId, String did, String time, int repeatType, boolean enabled, String weekDays) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDrinkremindInfo1(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, time,
				repeatType == 3 ? weekDays : "0000000", repeatType, enabled ? 2 : 1,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "save".
	 */
	public static ObservableWrapper<BaseResponse> saveDeviceItem(long userId, String did, String didId, int type, String value) {
		return getDefaultRetrofit().create(DeviceApi.class).setDevAcallInfo("save", userId, did, didId, type, value, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * did precedes didId.
	 */
	public static Observable<CardInfoResponse> getCardInfo(String did, String didId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDeviceCardInfo(getLanguage(), millis, did, didId,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * type follows appId.
	 */
	public static ObservableWrapper<AppStoreAppInfo> getAppStoreAppInfoByType(String did, String didId, String appId, int type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDsAppInfo(getToken(), did, didId, appId, type, getLanguage(), millis,"KHDIW","SECRPRO");
	}

	/**
	 * Same fields and signing as sendChatFile; only the endpoint differs. The file must not be
	 * null.
	 */
	public static Call<ChatSendResponse> sendChatFileToDevice(long userId, String didId, String did, String imei, File file) {
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
		long millis = System.currentTimeMillis();
		Map<String, RequestBody> params = new HashMap<>();
		params.put("data\";filename=\"" + file.getName(), requestBody);
		params.put("language", TextBodies.toTextBody(getLanguage()));
		params.put("timestamppp", TextBodies.toTextBody(String.valueOf(millis)));
		params.put("did_id", TextBodies.toTextBody(didId));
		params.put("id", TextBodies.toTextBody(did));
		params.put("did", TextBodies.toTextBody(did));
		params.put("user_id", TextBodies.toTextBody(String.valueOf(userId)));
		params.put("imei", TextBodies.toTextBody(imei));
		params.put("sign_flag", TextBodies.toTextBody("KHDIW"));
		Map<String, String> signMap = new HashMap<>();
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("did_id", didId);
		signMap.put("id", did);
		signMap.put("did", did);
		signMap.put("user_id", String.valueOf(userId));
		signMap.put("imei", imei);
		signMap.put("sign_flag", "KHDIW");
		params.put("sign", TextBodies.toTextBody(HashUtil.sign(signMap, "SECRPRO")));
		return getDefaultRetrofit().create(DeviceApi.class).postPhotoInfo(getToken(), params);
	}

	/**
	 * Same encoding as setDeviceSwitch for weekDays, enabled and userId.
	 */
	public static Observable<BaseResponse> updateDeviceConfigFlags(long userId, String didId, String did, String time, int repeatType, boolean enabled, String weekDays) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDrinkremindInfo2(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, time,
				repeatType == 3 ? weekDays : "0000000", repeatType, enabled ? 2 : 1,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Uses the bind server, whose converter returns the body as a String, and sends no token,
	 * language, timestamp or constants.
	 */
	public static Observable<String> bindPushUser(String imei, String did, String userId, String phone, byte type, String code, String name,
			String extra, int platform) {
		return getBindRetrofit().create(DeviceApi.class).bindPushUser(imei, did, userId, phone, type, code, name, extra, platform);
	}

	/**
	 * userId and did come first.
	 */
	public static ObservableWrapper<GSMSingalResponse> getGsmSignal(long userId, String did) {
		return getDefaultRetrofit().create(DeviceApi.class).findDeviceGsmSignal(userId, did, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same arguments as getRecordCount, but as an Observable on the default client.
	 */
	public static Observable<AudioRecordResponse> getAudioRecords(long userId, long startId, String didId, String did, long time, String type,
			String date) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).getAudioRecord(getToken(), getLanguage(), userId, startId, didId, did, time, type, date, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Ends with "SECRPRO".
	 */
	public static ObservableWrapper<AppStoreSetQueryResponse> getAppStoreSettings(String did, String didId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDidSetInfo(getToken(), did, didId, getLanguage(), millis,"KHDIW","SECRPRO");
	}

	/**
	 * Same encoding as setDeviceSwitch for weekDays, enabled and userId.
	 */
	public static Observable<BaseResponse> updateDeviceSettingsSwitch(long userId, String didId, String did, String time, int repeatType, boolean enabled, String weekDays) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upDrinkremindInfo3(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, time,
				repeatType == 3 ? weekDays : "0000000", repeatType, enabled ? 2 : 1,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Calls checkPasswordByLoginname with did and userId.
	 */
	public static Observable<BaseResponse> removeDevice(String did, String userId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).checkPasswordByLoginname(did, userId, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * userId and loginName follow language and time.
	 */
	public static Observable<FindDeviceListByUserIdResponse> getDeviceListByUser(long userId, String loginName) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findUserDeviceListByUserId(getLanguage(), millis, userId, loginName,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "create".
	 */
	public static ObservableWrapper<BdDhCodeResponse> createBindCode(String did, String didId, String userId, String phone) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).baiduyunLink("create", did, didId, userId, phone, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * did and userId come first.
	 */
	public static ObservableWrapper<BaseResponse> confirmDevice(String did, long userId) {
		return getDefaultRetrofit().create(DeviceApi.class).retractUserDeviceInfo(did, userId, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Encodes the new password as login and signUp do.
	 */
	public static Observable<BaseResponse> resetPassword(String loginName, String code, int type, String password) {
		long millis = System.currentTimeMillis();
		String encodedPassword = HashUtil.encodePassword(password);
		return getDefaultRetrofit().create(DeviceApi.class).upPasswordByVcode(getLanguage(), millis, type, loginName, code, encodedPassword,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * type precedes loginName and code.
	 */
	public static Observable<BaseResponse> verifyCode(String loginName, String code, int type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).checkVcode(getLanguage(), millis, type, loginName, code,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "findRecords" with a fixed 1 after did.
	 */
	public static Observable<MemberRecorderResponse> findMemberRecordsByDevice(String did, String date) {
		return getDefaultRetrofit().create(DeviceApi.class).deviceMemberMid("findRecords", did, 1, date, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same lazy load as getUploadUrl, reading "BIND_URL" with its own built-in default.
	 */
	public static String getBindUrl() {
		if (bindUrl == null) {
			synchronized (ApiClient.class) {
				if (bindUrl == null) {
					bindUrl = PreferenceStore.getInstance(context).getStringOr("BIND_URL", "https://api.service.example:9093");
				}
			}
		}
		return ServerConfig.resolve(bindUrl);
	}

	/**
	 * payType moves after price in the call, and body comes before subject, unlike the method
	 * signature.
	 */
	public static Observable<AliPayResponse> createAliPayOrder(String payType, long userId, String did, String didId, String productId, String productName, String price,
			String subject, String body, String payWay, String currency, String extra, int count, String remark) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).prepay(getToken(), getLanguage(), millis, userId, did, didId, productId, productName, price, payType, currency, body, subject, payWay, extra, count, remark,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fifteen name and phone pairs. A userId of 0 or less becomes null, with the check written as
	 * <= 0 here.
	 */
	public static Observable<BaseResponse> updateDeviceSettingsFull(String didId, String did, String name1, String phone1, String name2, String phone2,
			String name3, String phone3, String name4, String phone4, String name5, String phone5, String name6, String phone6, String name7,
			String phone7, String name8, String phone8, String name9, String phone9, String name10, String phone10, String name11, String phone11,
			String name12, String phone12, String name13, String phone13, String name14, String phone14, String name15, String phone15, long userId) {
		long millis = System.currentTimeMillis();
		// names and phone numbers go to the server as two separate lists
		return getDefaultRetrofit().create(DeviceApi.class).upTelbookInfo1(getToken(), getLanguage(), millis, didId, did, name1, name2, name3, name4, name5, name6, name7, name8, name9, name10,
				name11, name12, name13, name14, name15, phone1, phone2, phone3, phone4, phone5, phone6, phone7, phone8, phone9, phone10, phone11,
				phone12, phone13, phone14, phone15, userId <= 0L ? null : String.valueOf(userId),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Clears only the in-memory map. The saved "cookie" string remains, so the next getCookies
	 * call reloads it.
	 */
	public static void clearCookieCache() {
		LogHelper.info("\u6e05\u9664cookies\u7f13\u5b58");
		cookies.clear();
	}

	/**
	 * type is a string sent after userId.
	 */
	public static Observable<FindDevicePhoneResponse> getDevicePhone(String didId, String did, long userId, String type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDevicePhone(getToken(), getLanguage(), didId, did, userId, type, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The converter ignores the requested type and returns every body as a String. Methods called
	 * through this Retrofit must therefore declare String bodies, as bindPushUser does with
	 * Observable<String>. Only the plain RxJava adapter is added.
	 */
	private static Retrofit getBindRetrofit() {
		return new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.addConverterFactory(new Converter.Factory() {
			// Returns the same converter for every type asked for.
			@Override
			public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
					Retrofit retrofit) {
				// the response body is handed over as plain text
				return new Converter<ResponseBody, String>() {
					@Override
					public String convert(ResponseBody body) throws IOException {
						// A null body becomes a null String.
						if (body == null) {
							return null;
						}
						return body.string();
					}
				};
			}
		}).baseUrl(getBindUrl()).client(getDefaultClient()).build();
	}

	/**
	 * Fixed action "allclass".
	 */
	public static ObservableWrapper<RtosBpAllClassReponse> getAllBpClasses(long userId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).rtosBpAllClass("allclass", userId, did, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Ten name and phone pairs, names first and then phones, with the same userId rule.
	 */
	public static Observable<BaseResponse> updateDeviceSettingsPart(String didId, String did, String name1, String phone1, String name2, String phone2,
			String name3, String phone3, String name4, String phone4, String name5, String phone5, String name6, String phone6, String name7,
			String phone7, String name8, String phone8, String name9, String phone9, String name10, String phone10, long userId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upTelbookInfo2(getToken(), getLanguage(), millis, didId, did, name1, name2, name3, name4, name5, name6, name7, name8, name9, name10,
				phone1, phone2, phone3, phone4, phone5, phone6, phone7, phone8, phone9, phone10, userId <= 0L ? null : String.valueOf(userId),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Collection server; event goes before type, and the language comes after the timestamp.
	 */
	public static Observable<BaseResponse> uploadPhoneInfo(long userId, int type, double latitude, double longitude, String did, String page, int action,
			String event, String extra) {
		long millis = System.currentTimeMillis();
		return getCollectionRetrofit().create(DeviceApi.class).addPhoneInfoByApp(userId, event, type, did, page, action, millis, getLanguage(), extra,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * type follows did.
	 */
	public static Observable<FindDevicePhoneByMoreResponse> getDevicePhoneByMore(String didId, String did, String type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDevicePhoneByMore(getToken(), getLanguage(), didId, did, type, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Collection server with the default 5 and 30 second client, Gson as elsewhere, but only the
	 * plain RxJava adapter.
	 */
	private static Retrofit getCollectionRetrofit() {
		return new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.excludeFieldsWithModifiers(16, 128, 8).create())).baseUrl(getCollectionUrl()).client(getDefaultClient()).build();
	}

	/**
	 * Fixed action "findonebp"; id goes before didId.
	 */
	public static ObservableWrapper<RtosBpDetialResponse> getBpDetail(long userId, String did, int id, String didId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).rtosBpDetail("findonebp", userId, did, id, didId, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * address precedes the coordinates.
	 */
	public static ObservableWrapper<BaseResponse> sendLocation(String did, String didId, String address, double latitude, double longitude) {
		return getDefaultRetrofit().create(DeviceApi.class).upPositionByPhoneWifi(did, didId, address, latitude, longitude, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Default client with a 5 second connect timeout and a 30 second read timeout.
	 */
	private static OkHttpClient getDefaultClient() {
		return getClient(5, 30);
	}

	/**
	 * Passes only "KEY_NEW_SIGN" as a constant.
	 */
	public static Observable<FindDeviceRegCodeResponse> getDeviceRegCode(String did, long userId, String didId, String code) {
		return getDefaultRetrofit().create(DeviceApi.class).findDeviceRegCode(getToken(), getLanguage(), System.currentTimeMillis(), did, userId, didId, code,"KEY_NEW_SIGN");
	}

	/**
	 * Reads through getCookies, so saved cookies are loaded when memory is empty. The result is
	 * name=value; pairs in HashMap order with a trailing semicolon, such as a=1;b=2;, or "" when
	 * there are none.
	 */
	public static String getCookieString() {
		Map<String, String> current = getCookies();
		if (current != null && !current.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> entry : current.entrySet()) {
				builder.append(entry.getKey());
				builder.append("=");
				builder.append(entry.getValue());
				builder.append(";");
			}
			return builder.toString();
		}
		return "";
	}

	/**
	 * Fixed action "oneclass"; classId and page are followed by a fixed 6.
	 */
	public static ObservableWrapper<RtosBpListByClassResponse> getBpListByClass(long userId, String did, int classId, int page) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).rtosBpListByClass("oneclass", userId, did, classId, page, 6, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The constants come after the timestamp; source is last.
	 */
	public static Observable<BaseResponse> sendLocationReport(String did, String userId, int type, int accuracy, double latitude, double longitude, String address,
			int source) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upPositionCorrectInfo(did, userId, millis,"KEY_NEW_SIGN","KHDIW", type, accuracy, latitude, longitude, address, source);
	}

	/**
	 * Fixes the last argument of buildClient to false.
	 */
	private static OkHttpClient getClient(int connectTimeout, int readTimeout) {
		return buildClient(connectTimeout, readTimeout, false);
	}

	/**
	 * Takes no arguments beyond language and time.
	 */
	public static ObservableWrapper<DeviceUseLengthResponse> getDeviceUseLength() {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).deviceSetFindInfo(getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Returns the live in-memory map, not a copy. When the map is empty, it is refilled from the
	 * saved "cookie" string, which has the form "k1=v1;k2=v2;".
	 */
	public static Map<String, String> getCookies() {
		// Reloads only when empty, so entries added by putCookie are never merged with saved ones
		// here.
		if (cookies.isEmpty()) {
			String saved = context.getSharedPreferences("sdk_cookie_manager", Context.MODE_PRIVATE).getString("cookie", "");
			if (!TextUtils.isEmpty(saved)) {
				// Each ';'-separated chunk is one pair. The trailing semicolon adds no chunk,
				// because split drops trailing empty strings.
				String[] parts = saved.split(";");
				if (parts.length > 0) {
					for (String part : parts) {
						// Limit 2 splits at the first '=' only, so the value in sid=a=b stays a=b.
						// Chunks without '=' are skipped.
						String[] pair = part.split("=", 2);
						if (pair.length >= 2) {
							cookies.put(pair[0], pair[1]);
						}
					}
				}
			}
		}
		return cookies;
	}

	/**
	 * Fixed action "init".
	 */
	public static ObservableWrapper<RtosBpMainResponse> getBpMain(long userId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).rtosBpMain("init", userId, did, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * enabled true is sent as 2 and false as 1, as in the clock setters.
	 */
	public static Observable<BaseResponse> updateDeviceFlagBool(long userId, String did, String didId, boolean enabled) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upSetInfoPush(getToken(), getLanguage(), millis, didId, did, userId, enabled ? 2 : 1,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * New OkHttp client per call that ignores system proxies. Its interceptors run in order:
	 * cookies, then the shared signer, then logging, so the log shows the request as the first two
	 * left it.
	 */
	private static OkHttpClient buildClient(int connectTimeout, int readTimeout, boolean flag) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		HttpLoggingInterceptor.Logger logger = createLogger();
		OkHttpClient.Builder configured = builder.proxy(Proxy.NO_PROXY).addInterceptor(new CookieInterceptor()).addInterceptor(signInterceptor)
				.addInterceptor(new HttpLoggingInterceptor(logger).setLevel(getLogLevel()));
		TimeUnit unit = TimeUnit.SECONDS;
		return configured.connectTimeout(connectTimeout, unit).readTimeout(readTimeout, unit).build();
	}

	/**
	 * did precedes didId.
	 */
	public static Observable<FindDeviceSwitchResponse> getDeviceSwitch(String did, String didId) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDeviceSwitch(getToken(), did, didId, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same lazy load as getUploadUrl, reading "BASE_COLLECTION_URL" and logging the value once it
	 * is loaded.
	 */
	public static String getCollectionUrl() {
		if (collectionUrl == null) {
			synchronized (ApiClient.class) {
				if (collectionUrl == null) {
					collectionUrl = PreferenceStore.getInstance(context).getStringOr("BASE_COLLECTION_URL", "https://api.service.example:8082");
					LogHelper.info("\u83b7\u53d6\u6536\u96c6url\uff1a" + collectionUrl);
				}
			}
		}
		return ServerConfig.resolve(collectionUrl);
	}

	/**
	 * Fixed action "have"; a fixed 6 follows page.
	 */
	public static ObservableWrapper<RtosBpMyDialResponse> getMyBpDial(long userId, String did, int page) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).rtosBpMyDial("have", userId, did, page, 6, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * values is a varargs array forwarded last, after the constants.
	 */
	public static Observable<BaseResponse> sendWithStrings(String didId, String did, String type, String userId, String... values) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upScheduleInfo(getToken(), getLanguage(), millis, didId, did, type, userId,"KHDIW","KEY_NEW_SIGN", values);
	}

	/**
	 * Fixed action "createOrder".
	 */
	public static Observable<AliPayResponse> createOrder(String did, String userId, int productId, String didId, int payType, String remark) {
		return getDefaultRetrofit().create(DeviceApi.class).deviceMemberUseAcall("createOrder", did, userId, productId, didId, payType, remark, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Only did beside language and time.
	 */
	public static ObservableWrapper<UseTimeResponse> getUseTime(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDidAppUseTimeInfo(did, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Read by every builder that targets the main server, each time one is built.
	 */
	public static String getBaseUrl() {
		if (baseUrl == null) {
			synchronized (ApiClient.class) {
				if (baseUrl == null) {
					baseUrl = PreferenceStore.getInstance(context).getStringOr("BASE_URL", "https://api.service.example:8093");
				}
			}
		}
		return ServerConfig.resolve(baseUrl);
	}

	/**
	 * Fixed action "modify".
	 */
	public static ObservableWrapper<BaseResponse> modifyRecord(String did, String didId, String value, int type) {
		return getDefaultRetrofit().create(DeviceApi.class).appFnInfo("modify", did, didId, value, type, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The language comes before did here, and the timestamp after avatar.
	 */
	public static Observable<BaseResponse> updateDeviceInfoFull(String did, String didId, long userId, String name, String phone, String gender,
			String birthday, String avatar) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upSosNumbers(getToken(), getLanguage(), did, didId, userId, name, phone, gender, birthday, avatar, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Builds a signed download URL instead of a request. An empty or null path is logged and gives
	 * the marker text "filepath_is_null", so callers must check for it. Values are appended
	 * without URL encoding.
	 */
	public static String buildDownloadUrl(String host, String did, String path) {
		if (TextUtils.isEmpty(path)) {
			LogHelper.error("LiXian file_download path = " + path);
			return "filepath_is_null";
		}
		long millis = System.currentTimeMillis();
		Map<String, String> signMap = new HashMap<>();
		signMap.put("language", getLanguage());
		signMap.put("timestamppp", String.valueOf(millis));
		signMap.put("did", did);
		signMap.put("path", path);
		signMap.put("sign_flag", "KHDIW");
		// Signs exactly the five query fields; the token sits in the path and is not signed.
		String sign = HashUtil.sign(signMap, "SECRPRO");
		// %s formats the Long with toString, so the default locale adds no digit grouping to the
		// timestamp. The result has the form
		// host/app/<token>/S10APP/v2_file_download?language=..&timestamppp=..&did=..&path=..&sign_flag=KHDIW&sign=..
		return String.format(Locale.getDefault(),
				"%1$s/app/%2$s/S10APP/v2_file_download?%3$s=%4$s&%5$s=%6$s&%7$s=%8$s&%9$s=%10$s&%11$s=%12$s&%13$s=%14$s",
				ServerConfig.resolve(host), getToken(), "language", getLanguage(), "timestamppp", Long.valueOf(millis), "did", did, "path", path,
				"sign_flag", "KHDIW", "sign", sign);
	}

	/**
	 * page is a string sent after did.
	 */
	public static Observable<CollectSmsListResponse> getCollectSmsList(String did, String page) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDidMessageInfo(getLanguage(), millis, did, page,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * did and code follow language and time.
	 */
	public static Observable<DeviceImeiResponse> getDeviceImei(String did, String code) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDeviceImeiInfo(getLanguage(), millis, did, code,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Fixed action "modifytime"; the boxed values may be null.
	 */
	public static ObservableWrapper<BaseResponse> modifyTimeSetting(String did, String didId, String startTime, Integer startEnabled, String endTime, Integer endEnabled,
			String weekDays, Integer type) {
		return getDefaultRetrofit().create(DeviceApi.class).setAppFnTime("modifytime", did, didId, startTime, startEnabled, endTime, endEnabled, weekDays, type, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * state is an int sent after did.
	 */
	public static Observable<BaseResponse> updateSettingTime(long userId, String did, int state) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upUserDeviceStatus(getToken(), getLanguage(), millis, userId, did, state,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Only "KEY_NEW_SIGN" is passed as a constant.
	 */
	public static Observable<CreateImgCheckCodeInfoResponse> getCaptchaInfo(String loginName) {
		return getDefaultRetrofit().create(DeviceApi.class).createImgCheckCodeInfo(getLanguage(), System.currentTimeMillis(), loginName,"KEY_NEW_SIGN");
	}

	/**
	 * Only did beside language and time.
	 */
	public static Observable<CollectSmsSetStatusResponse> setCollectSmsStatus(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDidMessageSetInfo(getLanguage(), millis, did,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Main server URL with the SSL client and a 50 second read timeout. It has no converter, so
	 * its methods must return ResponseBody or Void.
	 */
	private static Retrofit getSslDownloadRetrofit() {
		return new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(getBaseUrl())
				.client(buildSslClient(5, 50, false)).build();
	}

	/**
	 * Fixed action "save".
	 */
	public static ObservableWrapper<BaseResponse> saveSettingValues(long userId, String did, String didId, int enabled, int interval, int type) {
		return getDefaultRetrofit().create(DeviceApi.class).upHealthAutoSetPlain("save", userId, did, didId, enabled, interval, type, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * type is a byte placed between content and time.
	 */
	public static Observable<BaseResponse> updateDeviceRecord(long userId, String didId, String did, String content, byte type, String time, String extra) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upUserInfo(getToken(), getLanguage(), millis, userId, didId, did, content, type, time, extra,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Sends no token; productId and payType are ints.
	 */
	public static Observable<AliPayResponse> createAliPayment(long userId, String did, String didId, int productId, int payType, String remark) {
		return getDefaultRetrofit().create(DeviceApi.class).createMemberOrder(userId, did, didId, productId, payType, remark, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * The second argument is an empty string.
	 */
	public static Observable<RefusePhoneRecordResponse> getRefusePhoneRecords(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDidRefusePhoneRecordInfo(did, "", getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same as getSslDownloadRetrofit, but on the plain client.
	 */
	private static Retrofit getDownloadRetrofit() {
		return new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(getBaseUrl())
				.client(getClient(5, 50)).build();
	}

	/**
	 * Fixed action "order".
	 */
	public static ObservableWrapper<BaseResponse> sendOrderCommand(String did, String didId, String userId, String productId, String remark) {
		return getDefaultRetrofit().create(DeviceApi.class).upStudentInfo("order", did, didId, userId, productId, remark, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Encodes the new password as login does.
	 */
	public static Observable<BaseResponse> changePassword(long userId, String loginName, String password, String oldPassword) {
		long millis = System.currentTimeMillis();
		String encodedPassword = HashUtil.encodePassword(password);
		return getDefaultRetrofit().create(DeviceApi.class).upUserPassword(getToken(), getLanguage(), millis, userId, loginName, encodedPassword, oldPassword,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Same timeouts and interceptor chain as buildClient, with the socket factory and trust
	 * manager taken from AppUtils. It reads the context, so it needs init first.
	 */
	private static OkHttpClient buildSslClient(int connectTimeout, int readTimeout, boolean flag) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		HttpLoggingInterceptor.Logger logger = createLogger();
		OkHttpClient.Builder configured = builder.sslSocketFactory(AppUtils.getSslSocketFactory(context), AppUtils.getTrustAllManagers()[0]).proxy(Proxy.NO_PROXY)
				.addInterceptor(new CookieInterceptor()).addInterceptor(signInterceptor)
				.addInterceptor(new HttpLoggingInterceptor(logger).setLevel(getLogLevel()));
		TimeUnit unit = TimeUnit.SECONDS;
		return configured.connectTimeout(connectTimeout, unit).readTimeout(readTimeout, unit).build();
	}

	/**
	 * Only did beside language and time.
	 */
	public static Observable<WhitelistStateResponse> getWhitelistState(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findDidRefusePhoneSetInfo(did, getLanguage(), millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Debug builds send each line to LogHelper.logInfo; other builds send it to LogHelper.log under
	 * the "OK_HTTP" tag.
	 */
	private static HttpLoggingInterceptor.Logger createLogger() {
		return new HttpLoggingInterceptor.Logger() {
			@Override
			public void log(String message) {
				if (AppUtils.debug) {
					LogHelper.logInfo("OK_HTTP:" + message, false, true);
				} else {
					LogHelper.log("OK_HTTP", message);
				}
			}
		};
	}

	/**
	 * Debug builds log headers and bodies; other builds log only the request and response lines.
	 */
	private static HttpLoggingInterceptor.Level getLogLevel() {
		return AppUtils.debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC;
	}

	/**
	 * did follows the token and language.
	 */
	public static Observable<BaseCmdResponse> sendBaseCommand(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).sendOrderCmd(getToken(), getLanguage(), did, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Ten values in order, with the userId rule as in sendDeviceCommand.
	 */
	public static Observable<BaseResponse> updateDeviceRecords(String did, String didId, long userId, String value1, String value2, String value3, String value4,
			String value5, String value6, String value7, String value8, String value9, String value10) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upWhiteInfo(getToken(), getLanguage(), millis, didId, did, userId > 0L ? String.valueOf(userId) : null, value1, value2, value3, value4, value5, value6, value7,
				value8, value9, value10,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Like buildClient, plus a pool that keeps up to 5 idle connections for 30 seconds each. The
	 * pool belongs to this client only.
	 */
	private static OkHttpClient buildPooledClient(int connectTimeout, int readTimeout, boolean flag) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		HttpLoggingInterceptor.Logger logger = createLogger();
		OkHttpClient.Builder configured = builder.proxy(Proxy.NO_PROXY).addInterceptor(new CookieInterceptor()).addInterceptor(signInterceptor)
				.addInterceptor(new HttpLoggingInterceptor(logger).setLevel(getLogLevel()));
		TimeUnit unit = TimeUnit.SECONDS;
		return configured.connectTimeout(connectTimeout, unit).readTimeout(readTimeout, unit).connectionPool(new ConnectionPool(5, 30L, unit))
				.build();
	}

	/**
	 * Calls findClockInfo; getClockSettings sends the same arguments to findDrinkremindInfo.
	 */
	public static Observable<FindClockResponse> getClock(String didId, String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).findClockInfo(getToken(), getLanguage(), did, didId, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Lazy lookup: reads the saved locale (default "en") and takes the code of the first primary
	 * language whose locale string equals it exactly, so "en" does not match "en_US". If nothing
	 * matches, null is returned and the scan runs again on the next call.
	 */
	public static synchronized String getLanguage() {
		if (language == null) {
			String saved = PreferenceStore.getInstance(context).getStringOr("LANGUAGE", "en");
			// map the saved locale to the server's language code
			for (int index = 0; index < LanguageOptions.primaryLanguages.size(); index++) {
				LanguageEntry entry = LanguageOptions.primaryLanguages.get(index);
				if (entry.locale.toString().equals(saved)) {
					LogHelper.debug("------------\u5f53\u524d\u8bed\u8a00\u4e3a--------------" + saved);
					language = entry.code;
					break;
				}
			}
		}
		return language;
	}

	/**
	 * did follows the token and language.
	 */
	public static Observable<FindSelectionWifiResponse> getSelectionWifi(String did) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).sendOrderSelectWifi(getToken(), getLanguage(), did, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Four strings follow the ids.
	 */
	public static Observable<BaseResponse> updateDeviceStatus6(String didId, String did, String first, String second, String third, String fourth) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upWifiInfo(getToken(), getLanguage(), millis, didId, did, first, second, third, fourth,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Calls delDidStr; did, code and name follow userId.
	 */
	public static Observable<AddDeviceResponse> addDeviceRecord(long userId, String did, String code, String name) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).delDidStr(getToken(), getLanguage(), userId, did, code, name, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * type comes first.
	 */
	public static ObservableWrapper<FindFaceLockResponse> getFaceLock(int type, String did, String didId) {
		return getDefaultRetrofit().create(DeviceApi.class).findFaceAuthInfo(type, did, didId, getLanguage(), System.currentTimeMillis(),"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * Builds a signed avatar URL with the same sign scheme as uploadFile, over keys filename,
	 * loginname, sign_flag, timestamppp and user_id in that order. With user 7, login a, file
	 * f.png, flag S and time 1000, the hashed text is
	 * SECRPROfilenamef.pngloginnameasign_flagStimestamppp1000user_id7SECRPRO.
	 */
	public static String buildAvatarUrl(long userId, String loginName, String fileName, String signFlag, String host) {
		StringBuilder builder = new StringBuilder("");
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", "" + userId);
		params.put("loginname", loginName);
		params.put("filename", fileName);
		params.put("timestamppp", "" + System.currentTimeMillis());
		params.put("sign_flag", signFlag);
		Set<String> keySet = params.keySet();
		List<String> keys = new ArrayList<>();
		for (String key : keySet) {
			keys.add(key);
		}
		Collections.sort(keys);
		for (int index = 0; index < keys.size(); index++) {
			String key = keys.get(index);
			builder.append(key);
			builder.append(params.get(key));
		}
		params.put("sign", HashUtil.hashLower("SECRPRO" + builder.toString() + "SECRPRO"));
		// The builder is emptied and reused for the URL, which lists all six parameters, sign
		// included, in HashMap order.
		builder.delete(0, builder.length());
		builder.append(ServerConfig.resolve(host));
		builder.append("/S10APP/yeh_showAvatar?");
		for (String key : params.keySet()) {
			builder.append(key);
			builder.append("=");
			builder.append(params.get(key));
			builder.append("&");
		}
		// Drops the final '&' left by the loop.
		String url = builder.substring(0, builder.length() - 1);
		LogHelper.info("loadUrl=" + url);
		return url;
	}

	/**
	 * message is sent after the token and language.
	 */
	public static Call<ChatTextSendResponse> sendTextMessage(String message) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).sendOrderChatText(getToken(), getLanguage(), message, millis,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * value precedes type.
	 */
	public static Observable<BaseResponse> updateDeviceRecordInfo(String value, String didId, String did, int type) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).upSetInfo(getToken(), getLanguage(), millis, didId, did, value, type,"KHDIW","KEY_NEW_SIGN");
	}

	/**
	 * userId and loginName follow the shared values.
	 */
	public static Observable<BaseResponse> cancellationAccount(long userId, String loginName) {
		long millis = System.currentTimeMillis();
		return getDefaultRetrofit().create(DeviceApi.class).cancellationAccount(getToken(), getLanguage(), millis, userId, loginName,"KHDIW","KEY_NEW_SIGN");
	}

}
