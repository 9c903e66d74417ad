/*
 * Declares, as a Retrofit service interface, the HTTP requests the app sends to its server for the
 * device, account, media and settings operations named in each path; Retrofit generates the
 * implementation at runtime. Each method turns its arguments into one request: @Path fills the
 * {sid} segment, @Query values go into the URL, @Field values into a form-encoded body and
 * @PartMap or @Part values into a multipart body, and the reply is converted into the declared
 * response type. Most methods also take language, timestamppp, sign_flag and KEY_NEW_SIGN values,
 * which callers compute and pass in; nothing here derives them. Replies come back as RxJava
 * Observables, as ObservableWrapper, or as Call objects the caller must execute or enqueue, so the
 * Retrofit instance needs a call adapter and a converter for each of these shapes. Many server
 * paths are declared by several Java methods that differ only in which keys they send or which
 * response type they parse.
 */
package app.device.api;

import com.lanlerio.aqsh.data.entity.OnOffInfo;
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

import app.rx.action.ObservableWrapper;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface DeviceApi {

    /**
     * Sends five sosnumber slots in one GET to v2_upSetInfo, a path also used by upSetInfo,
     * upSetInfoPush, upSetInfoSwitches, upSetInfoDnd and upSetInfoDnd0; each variant puts only its
     * own setting keys in the URL. A null sosnumberN is dropped from the query instead of being
     * sent, so a caller with three numbers who passes null for slots four and five sends no keys
     * for those slots. Here id is a long, turned into decimal text.
     */
    @GET("/app/{sid}/S10APP/v2_upSetInfo")
    Observable<BaseResponse> upSosNumbers(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") long id
            , @Query("sosnumber1") String sosnumber1
            , @Query("sosnumber2") String sosnumber2
            , @Query("sosnumber3") String sosnumber3
            , @Query("sosnumber4") String sosnumber4
            , @Query("sosnumber5") String sosnumber5
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends upinterval as the one setting key on v2_upSetInfo. Because upinterval is a primitive
     * int it is always present and is written as decimal text, so 60 goes out as upinterval=60.
     * Here id is a String, unlike the long id of upSosNumbers and upSetInfoPush, so a null id is
     * simply left out of the URL.
     */
    @GET("/app/{sid}/S10APP/v2_upSetInfo")
    Observable<BaseResponse> upSetInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("upinterval") int upinterval
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends pushopen as the one setting key on v2_upSetInfo, with id as a long. Both ints are
     * turned into decimal text, so pushopen 1 appears as pushopen=1, and neither can be omitted.
     */
    @GET("/app/{sid}/S10APP/v2_upSetInfo")
    Observable<BaseResponse> upSetInfoPush(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") long id
            , @Query("pushopen") int pushopen
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends centernumber together with three int flags in one v2_upSetInfo request. The three
     * flags are primitives, so every call carries all of them; a caller that means to change only
     * sosopen still has to pass values for batteryopen and removeopen. A null centernumber is
     * dropped from the query while the flags are still sent.
     */
    @GET("/app/{sid}/S10APP/v2_upSetInfo")
    Observable<BaseResponse> upSetInfoSwitches(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("centernumber") String centernumber
            , @Query("batteryopen") int batteryopen
            , @Query("sosopen") int sosopen
            , @Query("removeopen") int removeopen
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads with GET from v2_findTelbookInfo and parses into FindTelResponse. Query keys appear in
     * the URL in the order of the Java parameters, so did precedes did_id here, while several
     * sibling reads list did_id first; the keys themselves are the same.
     */
    @GET("/app/{sid}/S10APP/v2_findTelbookInfo")
    Observable<FindTelResponse> findTelbookInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads with GET from v2_findTelbookXInfo and parses into FindTelbookXInfoResponse, the list
     * read that pairs with the multipart add, modify and delete methods below on the same TelbookX
     * path family.
     */
    @GET("/app/{sid}/S10APP/v2_findTelbookXInfo")
    Observable<FindTelbookXInfoResponse> findTelbookXInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts a multipart body in which every entry of params becomes one part named by its map key.
     * This method has no language, timestamp or signature arguments, so any such value reaches the
     * server only if the caller puts it into the map. Retrofit throws IllegalArgumentException for
     * a null map, a null key or a null value.
     */
    @Multipart
    @POST("/app/{sid}/S10APP/v2_addTelbookXInfo")
    Observable<AddTelBookXInfoResponse> addTelbookXInfo(
            @Path("sid") String sid
            , @PartMap Map<String, RequestBody> params
    );

    /**
     * Has the same multipart shape as addTelbookXInfo but posts to v2_modTelbookXInfo, and parses
     * the reply into the same AddTelBookXInfoResponse type, so code that reads an add result can
     * read a modify result too. The map rules are the same: no null map, keys or values.
     */
    @Multipart
    @POST("/app/{sid}/S10APP/v2_modTelbookXInfo")
    Observable<AddTelBookXInfoResponse> modTelbookXInfo(
            @Path("sid") String sid
            , @PartMap Map<String, RequestBody> params
    );

    /**
     * Sends snum as a primitive int, so it is always in the URL; with snum 3 the query holds
     * snum=3. The reply is parsed only as BaseResponse.
     */
    @GET("/app/{sid}/S10APP/v2_delTelbookXInfo")
    Observable<BaseResponse> delTelbookXInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("snum") int snum
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Returns a cold Observable: with Retrofit's RxJava adapter nothing is sent until
     * subscription, and each new subscriber sends its own request. findSettingInfoCall below
     * builds the same request for callers that need a Call.
     */
    @GET("/app/{sid}/S10APP/v2_findSetInfo")
    Observable<SettingResponse> findSettingInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Builds the same v2_findSetInfo GET as findSettingInfo but returns a Call. A Call runs once:
     * execute blocks the calling thread and enqueue runs on OkHttp's dispatcher, and running it a
     * second time throws, so a retry needs clone().
     */
    @GET("/app/{sid}/S10APP/v2_findSetInfo")
    Call<SettingResponse> findSettingInfoCall(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends type_status as one String in the URL; Retrofit percent-encodes characters that are not
     * allowed in a query value, so whatever format the caller builds arrives as that single value.
     */
    @GET("/app/{sid}/S10APP/v2_upDeviceSwitch")
    Observable<BaseResponse> upDeviceSwitch(
            @Path("sid") String sid
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("type_status") String type_status
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );


    /**
     * Reads with GET from v2_findDeviceSwitch and parses into FindDeviceSwitchResponse; its query
     * holds the same device keys as upDeviceSwitch minus type_status.
     */
    @GET("/app/{sid}/S10APP/v2_findDeviceSwitch")
    Observable<FindDeviceSwitchResponse> findDeviceSwitch(
            @Path("sid") String sid
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Uses GET, so password and loginname travel in the URL query string, not in a request body.
     * id is a long and is always sent.
     */
    @GET("/app/{sid}/S10APP/v2_upUserPassword")
    Observable<BaseResponse> upUserPassword(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("id") long id
            , @Query("did") String did
            , @Query("password") String password
            , @Query("loginname") String loginname
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends only the slot-1 keys clock1, clock1week, clock1type and clock1open to v2_upClockInfo.
     * upClockInfo2 and upClockInfo3 post to the same path with their own numbered keys, so a
     * request from this method carries no clock2 or clock3 keys at all. The two ints are always
     * present; a null clock1 or clock1week string is dropped.
     */
    @GET("/app/{sid}/S10APP/v2_upClockInfo")
    Observable<BaseResponse> upClockInfo1(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("clock1") String clock1
            , @Query("clock1week") String clock1week
            , @Query("clock1type") int clock1type
            , @Query("clock1open") int clock1open
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Same as upClockInfo1 with every key numbered 2, for example clock2week instead of
     * clock1week; the caller picks the slot by picking the method.
     */
    @GET("/app/{sid}/S10APP/v2_upClockInfo")
    Observable<BaseResponse> upClockInfo2(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("clock2") String clock2
            , @Query("clock2week") String clock2week
            , @Query("clock2type") int clock2type
            , @Query("clock2open") int clock2open
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Same as upClockInfo1 with every key numbered 3; no keys of slots 1 or 2 appear in its URL.
     */
    @GET("/app/{sid}/S10APP/v2_upClockInfo")
    Observable<BaseResponse> upClockInfo3(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("clock3") String clock3
            , @Query("clock3week") String clock3week
            , @Query("clock3type") int clock3type
            , @Query("clock3open") int clock3open
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Takes id as String varargs, and Retrofit adds one id key per element in the order given,
     * skipping null elements. With ids "7" and "9" the URL ends with id=7&id=9 after KEY_NEW_SIGN,
     * because query keys follow the parameter order; with no varargs no id key is sent.
     */
    @GET("/app/{sid}/S10APP/v2_findLastPosition")
    Observable<FindLastPositionResponse> findLastPosition(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
            , @Query("id") String... id
    );

    /**
     * Builds the same request as findLastPosition, varargs id included, but returns a single-use
     * Call; execute or enqueue it once, or clone it for another attempt.
     */
    @GET("/app/{sid}/S10APP/v2_findLastPosition")
    Call<FindLastPositionResponse> findLastPositionCall(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
            , @Query("id") String... id
    );

    /**
     * Reads the v2_new_findUserDeviceByDid path and parses into FindUserDeviceInfoResponse, the
     * same type that findNewUserDeviceInfo returns, so both replies go through one response class.
     */
    @GET("/app/{sid}/S10APP/v2_new_findUserDeviceByDid")
    Observable<FindUserDeviceInfoResponse> findUserDeviceByDid(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the Java parameter user_id under the key id. sex is a byte and goes out as decimal
     * text, so (byte) 1 becomes sex=1; guardian, guardianphone and email are dropped from the URL
     * when null.
     */
    @GET("/app/{sid}/S10APP/v2_upUserInfo")
    Observable<BaseResponse> upUserInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("id") long user_id
            , @Query("did") String did
            , @Query("loginname") String loginname
            , @Query("guardian") String guardian
            , @Query("sex") byte sex
            , @Query("guardianphone") String guardianphone
            , @Query("email") String email
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts to the same v2_upUserInfo path as upUserInfo but sends only redheart as a setting key;
     * since redheart is an int it is always present, for example redheart=0.
     */
    @GET("/app/{sid}/S10APP/v2_upUserInfo")
    Observable<BaseResponse> upUserInfoRedheart(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("id") long user_id
            , @Query("did") String did
            , @Query("redheart") int redheart
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Uses the v3 path and sends user_id as a long and phone as a String; a null phone is left out
     * of the query rather than sent empty.
     */
    @GET("/app/{sid}/S10APP/v3_upDevicePhone")
    Observable<BaseResponse> upDevicePhone(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did") String did
            , @Query("phone") String phone
            , @Query("user_id") long user_id
            , @Query("did_id") String did_id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads the v3 path with both loginname and user_id in the query and parses into
     * FindDevicePhoneResponse.
     */
    @GET("/app/{sid}/S10APP/v3_findDevicePhone")
    Observable<FindDevicePhoneResponse> findDevicePhone(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("loginname") String loginname
            , @Query("did") String did
            , @Query("user_id") long user_id
            , @Query("did_id") String did_id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends every device in one dids String next to the single did; the format of dids, such as a
     * separator, is up to the caller, and Retrofit only percent-encodes it.
     */
    @GET("/app/{sid}/S10APP/v2_findDevicePhoneByMore")
    Observable<FindDevicePhoneByMoreResponse> findDevicePhoneByMore(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("loginname") String loginname
            , @Query("dids") String dids
            , @Query("did") String did
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends slot-1 keys named clock1, clock1week, clock1type and clock1open to
     * v2_upDrinkremindInfo. The key names match upClockInfo1 exactly; only the path differs, so
     * the same argument values can be passed to either method.
     */
    @GET("/app/{sid}/S10APP/v2_upDrinkremindInfo")
    Observable<BaseResponse> upDrinkremindInfo1(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("clock1") String clock1
            , @Query("clock1week") String clock1week
            , @Query("clock1type") int clock1type
            , @Query("clock1open") int clock1open
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Same as upDrinkremindInfo1 with every key numbered 2; only slot 2 appears in the request.
     */
    @GET("/app/{sid}/S10APP/v2_upDrinkremindInfo")
    Observable<BaseResponse> upDrinkremindInfo2(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("clock2") String clock2
            , @Query("clock2week") String clock2week
            , @Query("clock2type") int clock2type
            , @Query("clock2open") int clock2open
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Same as upDrinkremindInfo1 with every key numbered 3; only slot 3 appears in the request.
     */
    @GET("/app/{sid}/S10APP/v2_upDrinkremindInfo")
    Observable<BaseResponse> upDrinkremindInfo3(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("clock3") String clock3
            , @Query("clock3week") String clock3week
            , @Query("clock3type") int clock3type
            , @Query("clock3open") int clock3open
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends fifteen name and tel pairs to v2_upTelbookInfo in one GET URL, so long names make the
     * URL long, and non-ASCII names are percent-encoded as UTF-8 bytes. Each null name or tel is
     * dropped on its own, so a call with entries for slots 1 to 4 and nulls elsewhere sends eight
     * slot keys. id comes after the slots, and keys follow this parameter order in the URL.
     */
    @GET("/app/{sid}/S10APP/v2_upTelbookInfo")
    Observable<BaseResponse> upTelbookInfo1(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("name1") String name1
            , @Query("name2") String name2
            , @Query("name3") String name3
            , @Query("name4") String name4
            , @Query("name5") String name5
            , @Query("name6") String name6
            , @Query("name7") String name7
            , @Query("name8") String name8
            , @Query("name9") String name9
            , @Query("name10") String name10
            , @Query("name11") String name11
            , @Query("name12") String name12
            , @Query("name13") String name13
            , @Query("name14") String name14
            , @Query("name15") String name15
            , @Query("tel1") String tel1
            , @Query("tel2") String tel2
            , @Query("tel3") String tel3
            , @Query("tel4") String tel4
            , @Query("tel5") String tel5
            , @Query("tel6") String tel6
            , @Query("tel7") String tel7
            , @Query("tel8") String tel8
            , @Query("tel9") String tel9
            , @Query("tel10") String tel10
            , @Query("tel11") String tel11
            , @Query("tel12") String tel12
            , @Query("tel13") String tel13
            , @Query("tel14") String tel14
            , @Query("tel15") String tel15
            , @Query("id") String id
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );


    /**
     * Posts to the same v2_upTelbookInfo path as upTelbookInfo1 but has only ten name and tel
     * pairs, so name11 to name15 and tel11 to tel15 never appear in a request from this method.
     * The null rule is the same: each null slot value is left out.
     */
    @GET("/app/{sid}/S10APP/v2_upTelbookInfo")
    Observable<BaseResponse> upTelbookInfo2(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("name1") String name1
            , @Query("name2") String name2
            , @Query("name3") String name3
            , @Query("name4") String name4
            , @Query("name5") String name5
            , @Query("name6") String name6
            , @Query("name7") String name7
            , @Query("name8") String name8
            , @Query("name9") String name9
            , @Query("name10") String name10
            , @Query("tel1") String tel1
            , @Query("tel2") String tel2
            , @Query("tel3") String tel3
            , @Query("tel4") String tel4
            , @Query("tel5") String tel5
            , @Query("tel6") String tel6
            , @Query("tel7") String tel7
            , @Query("tel8") String tel8
            , @Query("tel9") String tel9
            , @Query("tel10") String tel10
            , @Query("id") String id
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends ten white slots, white1 to white10, in one GET; a null slot is dropped from the URL,
     * and slots that are present keep their numbered key names.
     */
    @GET("/app/{sid}/S10APP/v2_upWhiteInfo")
    Observable<BaseResponse> upWhiteInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("id") String id
            , @Query("white1") String white1
            , @Query("white2") String white2
            , @Query("white3") String white3
            , @Query("white4") String white4
            , @Query("white5") String white5
            , @Query("white6") String white6
            , @Query("white7") String white7
            , @Query("white8") String white8
            , @Query("white9") String white9
            , @Query("white10") String white10
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads v2_findScheduleInfo and parses into FindScheduleInfoResponse; the query holds the
     * usual device keys and no schedule fields.
     */
    @GET("/app/{sid}/S10APP/v2_findScheduleInfo")
    Observable<FindScheduleInfoResponse> findScheduleInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends classtime and schedule as single Strings, with an id varargs last, so each id element
     * becomes its own id key after KEY_NEW_SIGN; with no id arguments no id key is sent. A null
     * classtime or schedule is dropped.
     */
    @GET("/app/{sid}/S10APP/v2_upScheduleInfo")
    Observable<BaseResponse> upScheduleInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("classtime") String classtime
            , @Query("schedule") String schedule
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
            , @Query("id") String... id
    );

    /**
     * Posts a form body while KEY_NEW_SIGN stays a URL query value, as in the other form methods.
     * lat and lng are doubles turned into text with Java's double formatting: 22.543 becomes
     * 22.543, but a value smaller than 0.001 in magnitude is written in exponent form, so 0.0005
     * becomes 5.0E-4. The path has no sid segment, and the ObservableWrapper return type needs its
     * own call adapter registered on Retrofit.
     */
    @FormUrlEncoded
    @POST("/S10APP/upPositionInfoByPhoneWifi")
    ObservableWrapper<BaseResponse> upPositionByPhoneWifi(
            @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("positiondate") String positiondate
            , @Field("lat") double lat
            , @Field("lng") double lng
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends user_id as a long together with loginname, did, nickname and rolename; a null nickname
     * or rolename is left out of the query, not sent empty.
     */
    @GET("/app/{sid}/S10APP/v2_new_upUserDeviceInfo")
    Observable<BaseResponse> upUserDeviceInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("user_id") long user_id
            , @Query("loginname") String loginname
            , @Query("did") String did
            , @Query("nickname") String nickname
            , @Query("rolename") String rolename
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends status as a primitive int, so every call states a status explicitly, for example
     * status=1.
     */
    @GET("/app/{sid}/S10APP/v2_new_upUserDeviceStatus")
    Observable<BaseResponse> upUserDeviceStatus(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("user_id") long user_id
            , @Query("did") String did
            , @Query("status") int status
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Uses the literal public segment in place of a session id, so no sid is needed. The Java
     * parameter totalDidId is sent under the key total_did_id; dtype is an int and always present,
     * while phone and appid are dropped when null.
     */
    @GET("/app/public/S10APP/v2_new_addUserDeviceInfo")
    Observable<AddDeviceResponse> addUserDeviceInfoNew(
            @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("user_id") long user_id
            , @Query("loginname") String loginname
            , @Query("total_did_id") String totalDidId
            , @Query("did") String did
            , @Query("nickname") String nickname
            , @Query("rolename") String rolename
            , @Query("dtype") int dtype
            , @Query("phone") String phone
            , @Query("appid") String appid
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Also uses the public path and selects what to return with the int type, which is always
     * sent. The reply is parsed into FindUserDeviceInfoResponse, like findUserDeviceByDid.
     */
    @GET("/app/public/S10APP/v2_new_findUserDeviceInfo")
    Observable<FindUserDeviceInfoResponse> findNewUserDeviceInfo(
            @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("user_id") long user_id
            , @Query("loginname") String loginname
            , @Query("type") int type
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends totalDidId under the key total_did_id and parses the reply into AddDeviceResponse, the
     * same type as addUserDeviceInfoNew.
     */
    @GET("/app/{sid}/S10APP/v2_delDidStr")
    Observable<AddDeviceResponse> delDidStr(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("id") long id
            , @Query("did") String did
            , @Query("total_did_id") String totalDidId
            , @Query("loginname") String loginname
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends a seldate and a last_id String; when last_id is null Retrofit leaves the key out, so
     * the request then differs from one carrying an explicit value.
     */
    @GET("/app/{sid}/S10APP/v2_findBpxyInfoByOneday")
    Observable<FindBpxyInfoResponse> findBpxyInfoByOneday(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("seldate") String seldate
            , @Query("last_id") String last_id
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Has the same query shape as findBpxyInfoByOneday on the v2_findBpmInfoByOneday path, but
     * returns ObservableWrapper and parses into FindBmpInfoResponse. The null last_id rule is the
     * same.
     */
    @GET("/app/{sid}/S10APP/v2_findBpmInfoByOneday")
    ObservableWrapper<FindBmpInfoResponse> findBpmInfoByOneday(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("seldate") String seldate
            , @Query("last_id") String last_id
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends id as a long and carries both nickname and didstr, each dropped from the URL when
     * null.
     */
    @GET("/app/{sid}/S10APP/v2_upDidStr")
    Observable<BaseResponse> upDidStr(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("id") long id
            , @Query("did") String did
            , @Query("nickname") String nickname
            , @Query("didstr") String didstr
            , @Query("loginname") String loginname
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts sendurl as a form field to v2_sendOrder. sendOrderSelectWifi, sendOrderChatText and
     * sendOrderCmd send exactly the same fields to the same path; the Java methods differ only in
     * the response type the reply is parsed into. Form encoding escapes characters such as & and =
     * inside sendurl, so the whole string arrives as one field value.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/v2_sendOrder")
    Observable<SearchWifiResponse> sendOrderSearchWifi(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("sendurl") String sendurl
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the same fields as sendOrderSearchWifi to v2_sendOrder and differs only in parsing the
     * reply into FindSelectionWifiResponse.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/v2_sendOrder")
    Observable<FindSelectionWifiResponse> sendOrderSelectWifi(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("sendurl") String sendurl
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the same fields as sendOrderSearchWifi but returns a single-use Call of
     * ChatTextSendResponse, so it can be executed on the current thread; a second run needs
     * clone().
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/v2_sendOrder")
    Call<ChatTextSendResponse> sendOrderChatText(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("sendurl") String sendurl
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Uses a form POST, so did and did_id travel in the body, while KEY_NEW_SIGN goes in the URL
     * and sid fills the path.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/v2_findWifiInfo")
    Observable<FindWifiInfoResponse> findWifiInfo(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends four wifi Strings as form fields; the wifi_password value is form-encoded in the body,
     * and a null field is left out rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/v2_upWifiInfo")
    Observable<BaseResponse> upWifiInfo(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("wifi_nick_name") String wifi_nick_name
            , @Field("wifi_name") String wifi_name
            , @Field("wifi_ssid") String wifi_ssid
            , @Field("wifi_password") String wifi_password
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Names the entry to delete by wifi_name and wifi_ssid only; wifi_nick_name and wifi_password,
     * which upWifiInfo sends, are not part of this request.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/v2_delWifiInfo")
    Observable<BaseResponse> delWifiInfo(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("wifi_name") String wifi_name
            , @Field("wifi_ssid") String wifi_ssid
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts to a path without a sid segment; user_id is a long form field and always present. The
     * result arrives through ObservableWrapper, which needs its own registered call adapter.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDeviceGSMSignal")
    ObservableWrapper<GSMSingalResponse> findDeviceGsmSignal(
            @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the same form fields as findDeviceGsmSignal to a different path and parses into
     * FindDevPwdResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDevPasswordVcode")
    ObservableWrapper<FindDevPwdResponse> findDevPasswordVcode(
            @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads v2_findClockInfo and parses into FindClockResponse.
     */
    @GET("/app/{sid}/S10APP/v2_findClockInfo")
    Observable<FindClockResponse> findClockInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads v2_findDrinkremindInfo but parses into the same FindClockResponse type as
     * findClockInfo, matching the shared clock key names of the two update families.
     */
    @GET("/app/{sid}/S10APP/v2_findDrinkremindInfo")
    Observable<FindClockResponse> findDrinkremindInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads v2_findWhiteInfo and parses into FindWhiteInfoResponse.
     */
    @GET("/app/{sid}/S10APP/v2_findWhiteInfo")
    Observable<FindWhiteInfoResponse> findWhiteInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads v2_findVoiceTMClockInfo; the add and modify methods below use multipart bodies, while
     * this read uses query values.
     */
    @GET("/app/{sid}/S10APP/v2_findVoiceTMClockInfo")
    Observable<FindVoiceTMClockInfoResponse> findVoiceTMClockInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts a multipart body built from params and parses into AddTelBookXInfoResponse, the type
     * also used by the TelbookX add and modify. The caller supplies every part, signature
     * included, in the map; null map keys or values make Retrofit throw.
     */
    @Multipart
    @POST("/app/{sid}/S10APP/v2_addVoiceTMClockInfo")
    Observable<AddTelBookXInfoResponse> addVoiceTMClockInfo(
            @Path("sid") String sid
            , @PartMap Map<String, RequestBody> params
    );

    /**
     * Has the same multipart shape and response type as addVoiceTMClockInfo, on the modify path.
     */
    @Multipart
    @POST("/app/{sid}/S10APP/v2_modVoiceTMClockInfo")
    Observable<AddTelBookXInfoResponse> modVoiceTMClockInfo(
            @Path("sid") String sid
            , @PartMap Map<String, RequestBody> params
    );

    /**
     * Posts the login fields as a form body to the public path, so no sid is needed; flag and
     * isIPHONE are ints and always sent, while version and appid are dropped when null. Only
     * KEY_NEW_SIGN is put in the URL.
     */
    @FormUrlEncoded
    @POST("/app/public/S10APP/v2_new_userLogin2")
    Observable<UserLoginResponse> userLogin(
            @Field("language") String language
            , @Field("appid") String appid
            , @Field("password") String password
            , @Field("loginname") String loginname
            , @Field("flag") int flag
            , @Field("version") String version
            , @Field("isIPHONE") int isIPHONE
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    // 注册
    @GET("/app/public/S10APP/v2_new_registerUserInfo")
    Observable<SignUpResponse> registerUserInfo(
            @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("sign") String sign
            , @Query("KEY_NEW_SIGN") String sign2
            , @Query("loginname") String loginname
            , @Query("vcode") String vcode
            , @Query("password") String password
            , @Query("flag") int flag
            , @Query("version") String version
            , @Query("appid") String appid
            , @Query("sign_flag") String sign_flag
            , @Query("uid") String uid
            , @Query("imei") String imei
    );

    // 生成图片验证码
    @FormUrlEncoded
    @POST("/app/public/S10APP/createImgCheckCodeInfo")
    Observable<CreateImgCheckCodeInfoResponse> createImgCheckCodeInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    // 发送邮箱和验证码
    @GET("/app/public/S10APP/v2_sendEmailAndCreateVcode")
    Observable<BaseResponse> sendEmailAndCreateVcode(
            @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("flag") int flag
            , @Query("email") String email
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends email, vcode and the int flag on the public path; vcode is a String, so leading zeros
     * typed by the user stay as entered.
     */
    @GET("/app/public/S10APP/v2_checkVcode")
    Observable<BaseResponse> checkVcode(
            @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("flag") int flag
            , @Query("email") String email
            , @Query("vcode") String vcode
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );
    //修改密码
    @GET("/app/public/S10APP/v2_upPasswordByVcode")
    Observable<BaseResponse> upPasswordByVcode(
            @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("flag") int flag
            , @Query("email") String email
            , @Query("vcode") String vcode
            , @Query("password") String password
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads from the public path with only language, the int flag and the signing values, so it
     * needs no session id or user.
     */
    @GET("/app/public/S10APP/v2_getNoticeInfo")
    Observable<NoticeResponse> getNoticeInfo(
            @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("flag") int flag
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads from the public path with loginname and ctry_code; a null ctry_code or loginname is
     * left out of the query.
     */
    @GET("/app/public/S10APP/v2_findAdInfo_new")
    Observable<FindAdInfoNewResponse> findAdInfoNew(
            @Query("language") String language
            , @Query("flag") int flag
            , @Query("timestamppp") long timestamppp
            , @Query("loginname") String loginname
            , @Query("ctry_code") String ctry_code
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reports ad_pos and rep_type as ints together with lat and lng doubles, which are written
     * with Java's double formatting; all four numbers are always in the body.
     */
    @FormUrlEncoded
    @POST("/app/public/S10PHONEINFO/appAdPosReport")
    Observable<BaseResponse> appAdPosReport(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("app_flag") int app_flag
            , @Field("ad_pos") int ad_pos
            , @Field("rep_type") int rep_type
            , @Field("lat") double lat
            , @Field("lng") double lng
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts to dev_acall_set_info with the caller's a value and parses into AutoJtSetResponse.
     * setDevAcallInfo posts to the same path with status and tels added and parses only into
     * BaseResponse, so the caller picks the method whose fields and result type fit.
     */
    @FormUrlEncoded
    @POST("/S10APP/dev_acall_set_info")
    ObservableWrapper<AutoJtSetResponse> setDevAcallInfoBasic(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds status and tels to the fields of setDevAcallInfoBasic; status is an int and always
     * present, while a null tels is left out of the body.
     */
    @FormUrlEncoded
    @POST("/S10APP/dev_acall_set_info")
    ObservableWrapper<BaseResponse> setDevAcallInfo(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("status") int status
            , @Field("tels") String tels
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends type, sport_type, startDate and endDate as Strings, so date format is set entirely by
     * the caller; any of them that is null is omitted.
     */
    @FormUrlEncoded
    @POST("/S10APP/aqsh_childSport_info")
    ObservableWrapper<NewSportDataResponse> aqshChildSportInfo(
            @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("type") String type
            , @Field("sport_type") String sport_type
            , @Field("startDate") String startDate
            , @Field("endDate") String endDate
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts to ai_sport_info with only did, user_id and a, and parses into LoveSportResponse.
     * aiSportInfo below uses the same path with id and type added and a different result type.
     */
    @FormUrlEncoded
    @POST("/S10APP/ai_sport_info")
    ObservableWrapper<LoveSportResponse> aiSportInfoLove(
            @Field("did") String did
            , @Field("user_id") long user_id
            , @Field("a") String a
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds the ints id and type to the aiSportInfoLove fields; both are always present, so a
     * request from this method can never leave them out.
     */
    @FormUrlEncoded
    @POST("/S10APP/ai_sport_info")
    ObservableWrapper<LoveSportDataResponse> aiSportInfo(
            @Field("did") String did
            , @Field("user_id") long user_id
            , @Field("id") int id
            , @Field("a") String a
            , @Field("type") int type
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends stepover as the one setting key on v2_upHealthSet, a path shared with
     * upHealthSetStepOpen, upHealthSetTarget, upHealthSetWeight, upHealthSetSteptime and
     * upHealthSet. Each variant carries only its own keys.
     */
    @GET("/app/{sid}/S10APP/v2_upHealthSet")
    Observable<BaseResponse> upHealthSetStep(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("stepover") int stepover
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends stepopen as a byte placed after KEY_NEW_SIGN, so it is the last key in the URL; (byte)
     * 1 becomes stepopen=1.
     */
    @GET("/app/{sid}/S10APP/v2_upHealthSet")
    Observable<BaseResponse> upHealthSetStepOpen(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
            , @Query("stepopen") byte stepopen
    );

    /**
     * Posts to upHealthAutoSet with a and type and parses into HealthAutoSetResponse;
     * upHealthAutoSetPlain uses the same path, adds isOpen and intervals, and parses into
     * BaseResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/upHealthAutoSet")
    ObservableWrapper<HealthAutoSetResponse> upHealthAutoSet(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("type") int type
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );


    /**
     * Adds isOpen and intervals to the upHealthAutoSet fields; both are ints, so each request
     * states them, for example isOpen=1&intervals=30 in the form body.
     */
    @FormUrlEncoded
    @POST("/S10APP/upHealthAutoSet")
    ObservableWrapper<BaseResponse> upHealthAutoSetPlain(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("type") int type
            , @Field("isOpen") int isOpen
            , @Field("intervals") int intervals
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads with a form POST naming the device only by did; the reply is parsed into
     * BTTimerMeasureResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findBodytempTimeSetInfo")
    ObservableWrapper<BTTimerMeasureResponse> findBodytempTimeSetInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends time_id and time as Strings plus the ints open and type; a null time_id is left out
     * while open and type are always sent.
     */
    @FormUrlEncoded
    @POST("/S10APP/upBodytempTimeSetInfo")
    ObservableWrapper<BaseResponse> upBodytempTimeSetInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("time_id") String time_id
            , @Field("time") String time
            , @Field("open") int open
            , @Field("type") int type
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends lowbt and highbt as doubles written with Java's double formatting, so 37.3 goes out as
     * 37.3; nothing here checks that lowbt is below highbt. A null tel is left out of the body.
     */
    @FormUrlEncoded
    @POST("/S10APP/upBodytempWarnSetInfo")
    ObservableWrapper<BaseResponse> upBodytempWarnSetInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("lowbt") double lowbt
            , @Field("highbt") double highbt
            , @Field("open") int open
            , @Field("type") int type
            , @Field("tel") String tel
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends flag, count and createtime to choose which alarms come back; count is an int and
     * always sent, while a null createtime is left out of the URL.
     */
    @GET("/app/{sid}/S10APP/v2_findAlarmInfo")
    Observable<FindAlarmInfoResponse> findAlarmInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("flag") int flag
            , @Query("count") int count
            , @Query("createtime") String createtime
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts only language, timestamp and signing values, so the request names no device or user.
     */
    @FormUrlEncoded
    @POST("/S10APP/push_watch_activi_find")
    ObservableWrapper<AppStoreBannerResponse> pushWatchActiviFind(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts both did and did_str with the ints count and flag; the ints are always present, and a
     * null did_str is left out of the body.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/v2_findAppAndDeviceConfig")
    Observable<FindAppAndDeviceConfigResponse> findAppAndDeviceConfig(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("did_str") String did_str
            , @Field("count") int count
            , @Field("flag") int flag
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts a multipart body and returns a single-use Call of ChatSendResponse; the map must hold
     * every part the server needs, since the method has no other arguments besides sid.
     */
    @Multipart
    @POST("/app/{sid}/S10APP/addTalkNewInfo")
    Call<ChatSendResponse> addTalkNewInfo(
            @Path("sid") String sid
            , @PartMap Map<String, RequestBody> params

    );

    /**
     * Puts KEY_NEW_SIGN before sign_flag in the Java parameter list, the reverse of most methods.
     * Both are Strings, so passing them in the usual order compiles and silently sends each value
     * under the other key. This is the Call form; findTalkNewInfo below builds the same request as
     * an Observable.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/findTalkNewInfo")
    Call<ChatRecordResponse> findTalkNewInfoCall(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("user_id") long user_id
            , @Field("did_id") String did_id
            , @Field("did") String did
            , @Field("create_time") String create_time
            , @Field("timestamppp") long timestamppp
            , @Query("KEY_NEW_SIGN") String sign
            , @Field("sign_flag") String sign_flag
    );
    /**
     * Has the same parameters as findTalkNewInfoCall, including KEY_NEW_SIGN before sign_flag, but
     * returns a cold Observable that sends a new request for each subscriber. create_time is a
     * String and is left out when null.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/findTalkNewInfo")
    Observable<ChatRecordResponse> findTalkNewInfo(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("user_id") long user_id
            , @Field("did_id") String did_id
            , @Field("did") String did
            , @Field("create_time") String create_time
            , @Field("timestamppp") long timestamppp
            , @Query("KEY_NEW_SIGN") String sign
            , @Field("sign_flag") String sign_flag
    );

    /**
     * Posts a multipart body built from partMap to v2_file_upload and parses into BaseResponse;
     * file bytes and every other value must be entries of the map.
     */
    @Multipart
    @POST("/app/{sid}/S10APP/v2_file_upload")
    Observable<BaseResponse> uploadFileV2(
            @Path("sid") String sid
            , @PartMap Map<String, RequestBody> partMap
    );

    /**
     * Posts to dev_remind_set with a, loginname and type and parses into RemindResponse;
     * devRemindSet uses the same path with the full set of fields and parses into BaseResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/dev_remind_set")
    ObservableWrapper<RemindResponse> devRemindSetBasic(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("type") int type
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends min_call_time as a String form field; when it is null the key is left out of the body.
     */
    @FormUrlEncoded
    @POST("/S10APP/devCallLog")
    ObservableWrapper<CallLogResponse> devCallLog(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("min_call_time") String min_call_time
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the full reminder setting as form fields. target is an Integer, so passing null leaves
     * the key out while the int fields isOpen, intervals and isNoonDnd are always present. The
     * time Strings and repStr are passed as built by the caller and each is dropped when null.
     */
    @FormUrlEncoded
    @POST("/S10APP/dev_remind_set")
    ObservableWrapper<BaseResponse> devRemindSet(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("type") int type
            , @Field("isOpen") int isOpen
            , @Field("intervals") int intervals
            , @Field("startTime") String startTime
            , @Field("endTime") String endTime
            , @Field("isNoonDnd") int isNoonDnd
            , @Field("dndStartTime") String dndStartTime
            , @Field("dndEndTime") String dndEndTime
            , @Field("repStr") String repStr
            , @Field("target") Integer target
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the Java parameters min_date and max_date under the keys ksdate and jsdate, so the
     * names seen at the call site are not the names on the wire.
     */
    @GET("/app/{sid}/S10APP/v2_findPositionRecordByOneday")
    Observable<PositionRecordResponse> findPositionRecordByOneday(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("ksdate") String min_date
            , @Query("jsdate") String max_date
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Combines a dids String with an id varargs placed after KEY_NEW_SIGN; each id element becomes
     * its own id key at the end of the URL, and the reply uses FindLastPositionResponse like
     * findLastPosition.
     */
    @GET("/app/{sid}/S10APP/v2_findLastPositionByMore")
    Observable<FindLastPositionResponse> findLastPositionByMore(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("loginname") String loginname
            , @Query("dids") String dids
            , @Query("did") String did
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
            , @Query("id") String... id
    );

    /**
     * Posts to the public path, so no sid is needed. KEY_NEW_SIGN comes before sign_flag in the
     * parameter list, the reverse of most methods; both are Strings, so swapped arguments still
     * compile.
     */
    @FormUrlEncoded
    @POST("/app/public/S10APP/wzjz_findPositionCorrectInfo")
    Observable<PositionCorrectResponse> findPositionCorrectInfo(
            @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("timestamppp") long timestamppp
            , @Query("KEY_NEW_SIGN") String sign
            , @Field("sign_flag") String sign_flag
    );

    /**
     * Has the same parameter order as findPositionCorrectInfo with KEY_NEW_SIGN before sign_flag,
     * then adds type, num, lat_correct, lng_correct, name and position_date. The two doubles are
     * written with Java's double formatting, and a null name or position_date is left out.
     */
    @FormUrlEncoded
    @POST("/app/public/S10APP/wzjz_addPositionCorrectInfo")
    Observable<BaseResponse> addPositionCorrectInfo(
            @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("timestamppp") long timestamppp
            , @Query("KEY_NEW_SIGN") String sign
            , @Field("sign_flag") String sign_flag
            , @Field("type") int type
            , @Field("num") int num
            , @Field("lat_correct") double lat_correct
            , @Field("lng_correct") double lng_correct
            , @Field("name") String name
            , @Field("position_date") String position_date
    );

    /**
     * Matches addPositionCorrectInfo except that the int status replaces position_date, so status
     * is always sent and position_date never is.
     */
    @FormUrlEncoded
    @POST("/app/public/S10APP/wzjz_upPositionCorrectInfo")
    Observable<BaseResponse> upPositionCorrectInfo(
            @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("timestamppp") long timestamppp
            , @Query("KEY_NEW_SIGN") String sign
            , @Field("sign_flag") String sign_flag
            , @Field("type") int type
            , @Field("num") int num
            , @Field("lat_correct") double lat_correct
            , @Field("lng_correct") double lng_correct
            , @Field("name") String name
            , @Field("status") int status
    );

    /**
     * Sends the Java parameter did under the form key uniqueid, and p_type as an int. The path
     * device_member is shared with deviceMemberMid, deviceMemberAppPay and deviceMemberUseAcall;
     * each posts its own field set and parses into its own type.
     */
    @FormUrlEncoded
    @POST("/S10APP/device_member")
    ObservableWrapper<DevicePositionMemberResponse> deviceMemberPosition(
            @Field("a") String a
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("uniqueid") String did
            , @Field("p_type") int p_type
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends did under the key uniqueid and the Java parameter roomId under the key mid; a null
     * roomId is left out of the body.
     */
    @FormUrlEncoded
    @POST("/S10APP/device_member")
    Observable<MemberRecorderResponse> deviceMemberMid(
            @Field("a") String a
            , @Field("uniqueid") String did
            , @Field("p_type") int p_type
            , @Field("mid") String roomId
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends roomId under the key mid next to user_id and loginname, and parses into
     * MemberRecorderResponse, the same type as deviceMemberMid.
     */
    @FormUrlEncoded
    @POST("/S10APP/mem_findPayRecordByUserId")
    Observable<MemberRecorderResponse> findPayRecordByUserId(
            @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("mid") String roomId
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends months and pay_price as ints, so a price of 990 goes out as pay_price=990 with no
     * decimal point; the unit is whatever curr_code and the server agree on.
     */
    @FormUrlEncoded
    @POST("/S10APP/mem_createOrder")
    Observable<AliPayResponse> createMemberOrder(
            @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("noid") String noid
            , @Field("months") int months
            , @Field("pay_price") int pay_price
            , @Field("curr_code") String curr_code
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends flag as a String here, while most other methods pass flag as an int. order_type and
     * pay_type are ints and always present, while the token and id Strings are each left out when
     * null.
     */
    @FormUrlEncoded
    @POST("/S10APP/payReport")
    Observable<FindMemberInfoResponse> payReport(
            @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("order_type") int order_type
            , @Field("order_no") String order_no
            , @Field("pay_type") int pay_type
            , @Field("packageName") String packageName
            , @Field("productId") String productId
            , @Field("token") String token
            , @Field("appid") String appid
            , @Field("flag") String flag
            , @Field("pay_no") String pay_no
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );


    /**
     * Sends didOrMid under uniqueid, did as a separate did field, and the Java parameter pay_no
     * under the key trade_no. istest is a String, and app_flag and pay_type are ints that are
     * always present.
     */
    @FormUrlEncoded
    @POST("/S10APP/device_member")
    Observable<FindMemberInfoResponse> deviceMemberAppPay(
            @Field("a") String a
            , @Field("uniqueid") String didOrMid
            , @Field("appid") String appid
            , @Field("loginname") String loginname
            , @Field("app_flag") int app_flag
            , @Field("did") String did
            , @Field("trade_no") String pay_no
            , @Field("istest") String istest
            , @Field("pay_type") int pay_type
            , @Field("packageName") String packageName
            , @Field("productId") String productId
            , @Field("token") String token
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts to device_member with noid, pay_price and curr_code and parses into AliPayResponse,
     * the type createMemberOrder also returns; didOrMid goes under uniqueid.
     */
    @FormUrlEncoded
    @POST("/S10APP/device_member")
    Observable<AliPayResponse> deviceMemberUseAcall(
            @Field("a") String a
            , @Field("uniqueid") String didOrMid
            , @Field("did") String did
            , @Field("p_type") int p_type
            , @Field("noid") String noid
            , @Field("pay_price") int pay_price
            , @Field("curr_code") String curr_code
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends user_id, uniqueid and the int flag and parses into SignDataResponse; the request
     * itself still carries caller-made sign_flag and KEY_NEW_SIGN values.
     */
    @FormUrlEncoded
    @POST("/S10APP/br_getSignStr")
    Observable<SignDataResponse> getSignStr(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("user_id") long user_id
            , @Field("uniqueid") String uniqueid
            , @Field("flag") int flag
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts to findUserDeviceInfoByDid with user_id and did and parses into FamilyMemberResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findUserDeviceInfoByDid")
    Observable<FamilyMemberResponse> findUserDeviceInfoByDid(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts did and user_id; the reply comes through ObservableWrapper as a plain BaseResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/retractUserDeviceInfo")
    ObservableWrapper<BaseResponse> retractUserDeviceInfo(
            @Field("did") String did
            , @Field("user_id") long user_id
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts user_id and loginname and parses into FindMemberInfoResponse, the same type returned
     * by payReport and deviceMemberAppPay.
     */
    @FormUrlEncoded
    @POST("/S10APP/v2_mem_findUserMemInfo")
    ObservableWrapper<FindMemberInfoResponse> findUserMemInfo(
            @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends start_date and end_date despite the Oneday in the path name, plus a last_id String
     * that is left out when null.
     */
    @GET("/app/{sid}/S10APP/v2_findBpInfoByOneday")
    Observable<FindBpInfoResponse> findBpInfoByOneday(
            @Path("sid") String sid
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("start_date") String start_date
            , @Query("end_date") String end_date
            , @Query("last_id") String last_id
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends app_flag as an int with user_id and loginname and parses into MemberResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/mem_findLevelConf")
    Observable<MemberResponse> findLevelConf(
            @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("app_flag") int app_flag
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads from the public path by user_id and loginname, so no sid is needed.
     */
    @GET("/app/public/S10APP/v2_findDeviceListByUserId")
    Observable<FindDeviceListByUserIdResponse> findUserDeviceListByUserId(
            @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("user_id") long user_id
            , @Query("loginname") String loginname
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads v2_findFriendInfo with did only; no did_id is sent.
     */
    @GET("/app/{sid}/S10APP/v2_findFriendInfo")
    Observable<FindFriendsResponse> findFriendInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did") String did
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Names the entry to delete by relationid, a String that is left out of the URL when null.
     */
    @GET("/app/{sid}/S10APP/v2_delFriendInfo")
    Observable<BaseResponse> delFriendInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("relationid") String relationid
            , @Query("did") String did
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads with a form POST and parses into PbInfoResponse.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/findPingbaoInfo")
    Observable<PbInfoResponse> findPingbaoInfo(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts a multipart body built from bodyMap; the server receives only what the map holds, and
     * a null key or value makes Retrofit throw.
     */
    @Multipart
    @POST("/app/{sid}/S10APP/addPingbaoInfo")
    Observable<BaseResponse> addPingbaoInfo(
            @Path("sid") String sid
            , @PartMap Map<String, RequestBody> bodyMap
    );

    /**
     * Names what to delete by the path form field, a String sent as given and form-encoded in the
     * body.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/delPingbaoInfo")
    Observable<BaseResponse> delPingbaoInfo(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("path") String path
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts did and did_id to a path without a sid segment and parses into DeviceImeiResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDeviceImeiInfo")
    Observable<DeviceImeiResponse> findDeviceImeiInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends cxm and did as form fields and parses into ApnListResponse.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/findApnInfo")
    Observable<ApnListResponse> findApnInfo(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("cxm") String cxm
            , @Field("did") String did
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends link and code as form fields together with a; ObservableWrapper carries the parsed
     * BdDhCodeResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/baiduyun_link")
    ObservableWrapper<BdDhCodeResponse> baiduyunLink(
            @Field("a") String a
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("link") String link
            , @Field("code") String code
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends number as a String here, while delRailInfo passes number as an int. lat and lng are
     * doubles written with Java's double formatting and radii is an int, so radius 500 goes out as
     * radii=500; eastwest and northsouth are Strings left out when null.
     */
    @GET("/app/{sid}/S10APP/v2_new_upRailInfo")
    Observable<BaseResponse> upRailInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("number") String number
            , @Query("name") String name
            , @Query("status") int status
            , @Query("eastwest") String eastwest
            , @Query("northsouth") String northsouth
            , @Query("lat") double lat
            , @Query("lng") double lng
            , @Query("radii") int radii
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    // 删除围栏
    @GET("/app/{sid}/S10APP/v2_new_delRailInfo")
    Observable<BaseResponse> delRailInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("number") int number
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    @GET
    Call<ResponseBody> getByUrl(@Url String url);

    /**
     * Reads v2_new_findRailInfo with loginname and parses into FindRailResponse1.
     */
    @GET("/app/{sid}/S10APP/v2_new_findRailInfo")
    Observable<FindRailResponse1> findRailInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("loginname") String loginname
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends dnd1, dnd2 and dnd3 as the setting keys on v2_upSetInfo; a null slot is dropped from
     * the URL, so a call can send fewer than three.
     */
    @GET("/app/{sid}/S10APP/v2_upSetInfo")
    Observable<BaseResponse> upSetInfoDnd(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") long id
            , @Query("dnd1") String dnd1
            , @Query("dnd2") String dnd2
            , @Query("dnd3") String dnd3
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends lbsopen as its only setting key on v2_upSetInfo, as a byte written in decimal, so
     * (byte) 0 becomes lbsopen=0; no dnd keys are part of this request.
     */
    @GET("/app/{sid}/S10APP/v2_upSetInfo")
    Observable<BaseResponse> upSetInfoDnd0(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") long id
            , @Query("lbsopen") byte lbsopen
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends four new_dnd slot Strings and four int open flags as form fields. The flags are always
     * present, so each call states all four, while a null slot String is left out.
     */
    @FormUrlEncoded
    @POST("/S10APP/upNewDndSetInfo")
    Observable<BaseResponse> upNewDndSetInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did_id") String did_id
            , @Field("did") String did
            , @Field("new_dnd1") String new_dnd1
            , @Field("new_dnd2") String new_dnd2
            , @Field("new_dnd3") String new_dnd3
            , @Field("new_dnd4") String new_dnd4
            , @Field("new_dnd1_open") int new_dnd1_open
            , @Field("new_dnd2_open") int new_dnd2_open
            , @Field("new_dnd3_open") int new_dnd3_open
            , @Field("new_dnd4_open") int new_dnd4_open
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads v2_findTumbleSwitch with user_id and parses into FindFallsReminderResponse.
     */
    @GET("/app/{sid}/S10APP/v2_findTumbleSwitch")
    Observable<FindFallsReminderResponse> findTumbleSwitch(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did") String did
            , @Query("user_id") long user_id
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends warn_flag and call_flag as bytes in decimal and parses the reply into the same
     * FindFallsReminderResponse type as findTumbleSwitch.
     */
    @GET("/app/{sid}/S10APP/v2_setTumbleSwitch")
    Observable<FindFallsReminderResponse> setTumbleSwitch(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did") String did
            , @Query("user_id") long user_id
            , @Query("warn_flag") byte warn_flag
            , @Query("call_flag") byte call_flag
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the Java parameters adUnId and countryCode under the keys ad_un_id and ctry_code. The
     * four ints and two doubles are always in the body, with lat and lng written using Java's
     * double formatting.
     */
    @FormUrlEncoded
    @POST("/app/public/S10PHONEINFO/v2_appAdReport")
    Observable<BaseResponse> appAdReport(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("uid") String uid
            , @Field("imei") String imei
            , @Field("ad_un_id") String adUnId
            , @Field("ad_type") int ad_type
            , @Field("m_flag") int m_flag
            , @Field("app_flag") int app_flag
            , @Field("rep_type") int rep_type
            , @Field("lat") double lat
            , @Field("lng") double lng
            , @Field("ctry_code") String countryCode
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends appFlag under app_flag and pushOpen under push_open; both are ints and always present,
     * while imei and ctry_code are left out when null.
     */
    @FormUrlEncoded
    @POST("/app/public/S10PHONEINFO/v2_addPhoneInfoByApp")
    Observable<BaseResponse> addPhoneInfoByApp(
            @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("app_flag") int appFlag
            , @Field("appid") String appid
            , @Field("imei") String imei
            , @Field("push_open") int pushOpen
            , @Field("timestamppp") long timestamppp
            , @Field("language") String language
            , @Field("ctry_code") String ctry_code
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends each Java parameter under a different key name: keypad as type, imei as uniqueid,
     * appFlag as flag, mac as imei and mPushRegId as token. Callers must pass values by these
     * positions, since the form keys do not match the parameter names.
     */
    @FormUrlEncoded
    @POST("/app/public/S10PHONEINFO/hw_addPushTokenInfo")
    Observable<BaseResponse> hwAddPushTokenInfo(
            @Field("type") int keypad
            , @Field("uniqueid") String imei
            , @Field("flag") int appFlag
            , @Field("imei") String mac
            , @Field("token") String mPushRegId
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    // 推送服务绑定用户，不带签名参数
    @FormUrlEncoded
    @POST("/push/msg/bindUser")
    Observable<String> bindPushUser(
            @Field("userId") String userId
            , @Field("userNick") String userNick
            , @Field("appId") String appId
            , @Field("pushType") String pushType
            , @Field("platform") byte platform
            , @Field("softToken") String softToken
            , @Field("deviceToken") String deviceToken
            , @Field("imei") String imei
            , @Field("push_open") int push_open
    );

    /**
     * Posts loginname and password as form fields, so they travel in the request body rather than
     * the URL.
     */
    @FormUrlEncoded
    @POST("/S10APP/checkPasswordByLoginname")
    Observable<BaseResponse> checkPasswordByLoginname(
            @Field("loginname") String loginname
            , @Field("password") String password
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads with did only; KEY_NEW_SIGN comes before sign_flag in the Java parameter list, the
     * reverse of most methods, and both are Strings, so a swap compiles and sends each value under
     * the other key.
     */
    @FormUrlEncoded
    @POST("/S10APP/jx_findJxshInfo")
    Observable<FindJxshResponse> findJxshInfo(
            @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Query("KEY_NEW_SIGN") String sign
            , @Field("sign_flag") String sign_flag
    );

    /**
     * Sends num as an int and nick_name as a String, with the same KEY_NEW_SIGN-before-sign_flag
     * order as findJxshInfo.
     */
    @FormUrlEncoded
    @POST("/S10APP/jx_upJxshInfo")
    Observable<BaseResponse> upJxshInfo(
            @Field("did") String did
            , @Field("num") int num
            , @Field("nick_name") String nick_name
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Query("KEY_NEW_SIGN") String sign
            , @Field("sign_flag") String sign_flag
    );

    /**
     * Sends wifi, ssid and nick_name and parses into FindJxshResponse, the same type as
     * findJxshInfo; KEY_NEW_SIGN again precedes sign_flag.
     */
    @FormUrlEncoded
    @POST("/S10APP/jx_addJxshInfo")
    Observable<FindJxshResponse> jxAddJxshInfo(
            @Field("did") String did
            , @Field("wifi") String wifi
            , @Field("ssid") String ssid
            , @Field("nick_name") String nick_name
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Query("KEY_NEW_SIGN") String sign
            , @Field("sign_flag") String sign_flag
    );

    /**
     * Names the entry to delete by num, an int that is always present, and keeps the
     * KEY_NEW_SIGN-before-sign_flag order of the other jx methods.
     */
    @FormUrlEncoded
    @POST("/S10APP/jx_delJxshInfo")
    Observable<BaseResponse> delJxshInfo(
            @Field("did") String did
            , @Field("num") int num
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Query("KEY_NEW_SIGN") String sign
            , @Field("sign_flag") String sign_flag
    );

    /**
     * Posts did and did_id and parses into CardInfoResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDeviceCardInfo")
    Observable<CardInfoResponse> findDeviceCardInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends name and phone as form fields; each is left out when null rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/S10APP/upDeviceCardInfo")
    Observable<BaseResponse> upDeviceCardInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("name") String name
            , @Field("phone") String phone
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    //阿里支付预下单
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/prepay")
    Observable<AliPayResponse> prepay(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("userid") long userid
            , @Field("f") String f
            , @Field("paytitle") String paytitle
            , @Field("payinfo") String payinfo
            , @Field("fee") String fee
            , @Field("trade_no") String trade_no
            , @Field("appzh") String appzh
            , @Field("imei") String imei
            , @Field("oems") String oems
            , @Field("mon") String mon
            , @Field("os") String os
            , @Field("model") String model
            , @Field("order_type") int order_type
            , @Field("curr_code") String curr_code
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts loginname, user_id and did to a path with a sid segment and parses into
     * FindDeviceRegCodeResponse.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/findDeviceRegCode")
    Observable<FindDeviceRegCodeResponse> findDeviceRegCode(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("loginname") String loginname
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends ip_no as a form field with did; a null ip_no is left out of the body.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/fmkUserDeviceInstallReport_own")
    Observable<BaseResponse> userDeviceInstallReport(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("ip_no") String ip_no
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the int type with both did and total_did and parses into FindFaceLockResponse through
     * ObservableWrapper.
     */
    @FormUrlEncoded
    @POST("/S10APP/findFaceAuthInfo")
    ObservableWrapper<FindFaceLockResponse> findFaceAuthInfo(
            @Field("type") int type
            , @Field("did") String did
            , @Field("total_did") String total_did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends use_open and auth_type as Strings, so a caller that holds them as numbers must turn
     * them into text first; each is left out when null.
     */
    @FormUrlEncoded
    @POST("/S10APP/upFaceAuthInfo")
    ObservableWrapper<BaseResponse> upFaceAuthInfo(
            @Field("type") int type
            , @Field("did") String did
            , @Field("use_open") String use_open
            , @Field("auth_type") String auth_type
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends seldate and last_id as form fields; a null last_id is left out, as in the query-based
     * day reads above.
     */
    @FormUrlEncoded
    @POST("/S10APP/findBpOxyInfo")
    ObservableWrapper<HealthOResponse> findBpOxyInfo(
            @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("seldate") String seldate
            , @Field("last_id") String last_id
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts did and did_id to udp_findUdpCache and parses into CacheCmdResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/udp_findUdpCache")
    Observable<CacheCmdResponse> findUdpCache(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the same v2_sendOrder fields as sendOrderSearchWifi and parses into BaseCmdResponse,
     * so it can serve any sendurl whose reply only needs that base shape.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/v2_sendOrder")
    Observable<BaseCmdResponse> sendOrderCmd(
            @Path("sid") String sid
            , @Field("language") String language
            , @Field("sendurl") String sendurl
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends devid, com and paramstr as query values; paramstr is one String percent-encoded by
     * Retrofit, so any internal separators stay inside that single value.
     */
    @GET("/app/{sid}/S10APP/v2_addOrderInfo")
    Observable<BaseResponse> addOrderInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("devid") String devid
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("com") String com
            , @Query("paramstr") String paramstr
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    // 拍照门铃 图片列表
    @GET("/app/{sid}/S10APP/v2_findPictrueDoorInfo")
    Call<PhotoWallResponse> findPictrueDoorInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did") String did
            , @Query("max_id") long max_id
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends did, the int flag and create_time as form fields with no language field; a null
     * create_time is left out.
     */
    @FormUrlEncoded
    @POST("/S10APP/findBodyTempLog")
    Observable<TempResponse> findBodyTempLog(
            @Field("did") String did
            , @Field("flag") int flag
            , @Field("timestamppp") long timestamppp
            , @Field("create_time") String create_time
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends max_id and photo_max_id as longs, so both are always in the URL even when zero, for
     * example max_id=0&photo_max_id=0; a null imei or id is left out.
     */
    @GET("/app/{sid}/S10APP/v2_get_audiorecord")
    Observable<AudioRecordResponse> getAudioRecord(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("max_id") long max_id
            , @Query("photo_max_id") long photo_max_id
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("user_id") long user_id
            , @Query("imei") String imei
            , @Query("id") String id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends exactly the same query keys as getAudioRecord to the _count path and returns a
     * single-use Call of RecordCountResponse.
     */
    @GET("/app/{sid}/S10APP/v2_get_audiorecord_count")
    Call<RecordCountResponse> getAudioRecordCount(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("max_id") long max_id
            , @Query("photo_max_id") long photo_max_id
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("user_id") long user_id
            , @Query("imei") String imei
            , @Query("id") String id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends create_time as a String that is left out when null, and parses into
     * RemoteRecordResponse.
     */
    @GET("/app/{sid}/S10APP/v2_get_record")
    Observable<RemoteRecordResponse> getRecord(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("create_time") String create_time
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    @GET("/app/{sid}/S10APP/v2_get_file")
    Call<ResponseBody> getFile(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("dev_id") String dev_id
            , @Query("filename") String filename
            , @Query("type") String type
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts a multipart body built from parts and returns a single-use Call of ChatSendResponse,
     * the same type addTalkNewInfo returns.
     */
    @Multipart
    @POST("/app/{sid}/S10APP/v2_post_audiorecord")
    Call<ChatSendResponse> postAudioRecord(
            @Path("sid") String sid
            , @PartMap Map<String, RequestBody> parts
    );

    /**
     * Has the same multipart shape and result type as postAudioRecord, on the v2_post_photoInfo
     * path.
     */
    @Multipart
    @POST("/app/{sid}/S10APP/v2_post_photoInfo")
    Call<ChatSendResponse> postPhotoInfo(
            @Path("sid") String sid
            , @PartMap Map<String, RequestBody> parts
    );

    /**
     * Takes max_id as an Integer, so passing null leaves the key out of the body; any number is
     * written in decimal.
     */
    @FormUrlEncoded
    @POST("/S10APP/rtos_cloudPhoto")
    ObservableWrapper<CloudAlbumResponse> rtosCloudPhoto(
            @Field("max_id") Integer max_id
            , @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    @GET("/app/{sid}/S10APP/v2_file_download")
    Observable<ResponseBody> fileDownload(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did") String did
            , @Query("path") String path
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Returns the raw reply as a Call of ResponseBody, fully buffered before completion; dev_id
     * and filename choose the file and are left out when null.
     */
    @GET("/app/{sid}/S10APP/v2_get_record_file")
    Call<ResponseBody> getRecordFile(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("dev_id") String dev_id
            , @Query("filename") String filename
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds a fixed Content-Type header to this GET; since a GET has no body, Retrofit sends it as
     * a plain request header. The request carries no language key, and the image arrives fully
     * buffered as a ResponseBody.
     */
    @Headers("Content-Type: image/jpeg")
    @GET("/app/{sid}/S10APP/v2_downloadPictrueDoor")
    Call<ResponseBody> downloadPictrueDoor(
            @Path("sid") String sid
            , @Query("timestamppp") long timestamppp
            , @Query("did") String did
            , @Query("filename") String filename
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends targetstep as an int on v2_upHealthSet, so 8000 goes out as targetstep=8000; it
     * returns ObservableWrapper while the sibling upHealthSet variants return Observable.
     */
    @GET("/app/{sid}/S10APP/v2_upHealthSet")
    ObservableWrapper<BaseResponse> upHealthSetTarget(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("targetstep") int targetstep
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends weight as an int on v2_upHealthSet; the value is whole, so any decimal part must be
     * dropped or scaled by the caller before the call.
     */
    @GET("/app/{sid}/S10APP/v2_upHealthSet")
    Observable<BaseResponse> upHealthSetWeight(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("weight") int weight
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends steptime1, steptime2 and steptime3 as Strings; a null slot is dropped from the URL
     * while the others are still sent.
     */
    @GET("/app/{sid}/S10APP/v2_upHealthSet")
    Observable<BaseResponse> upHealthSetSteptime(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("steptime1") String steptime1
            , @Query("steptime2") String steptime2
            , @Query("steptime3") String steptime3
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends sleeptime and a sleepopen byte varargs placed after KEY_NEW_SIGN. Retrofit adds one
     * sleepopen key per element, so one argument (byte) 1 gives sleepopen=1 at the end of the URL
     * and no arguments send no sleepopen key.
     */
    @GET("/app/{sid}/S10APP/v2_upHealthSet")
    Observable<BaseResponse> upHealthSet(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("id") String id
            , @Query("sleeptime") String sleeptime
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
            , @Query("sleepopen") byte... sleepopen
    );

    /**
     * Reads v2_findHealthInfoBySevenday and parses into FindHealthBySevenDayResponse, the same
     * type findHealthInfoByOneday returns.
     */
    @GET("/app/{sid}/S10APP/v2_findHealthInfoBySevenday")
    Observable<FindHealthBySevenDayResponse> findHealthInfoBySevenday(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds seldate to the query of findHealthInfoBySevenday and targets the Oneday path, parsing
     * into the same response type.
     */
    @GET("/app/{sid}/S10APP/v2_findHealthInfoByOneday")
    Observable<FindHealthBySevenDayResponse> findHealthInfoByOneday(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("seldate") String seldate
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads v2_findHealthSet and parses into FindHealthSetResponse.
     */
    @GET("/app/{sid}/S10APP/v2_findHealthSet")
    Observable<FindHealthSetResponse> findHealthSet(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("did_id") String did_id
            , @Query("did") String did
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts to student_info with a and did and parses into StudentInfoResponse; upStudentInfo
     * posts to the same path with the school fields added.
     */
    @FormUrlEncoded
    @POST("/S10APP/student_info")
    ObservableWrapper<StudentInfoResponse> findStudentInfo(
            @Field("a") String a
            , @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds school, grade_name, class_name and name to the student_info fields; each is left out
     * when null, so a call with a null name sends only the other three.
     */
    @FormUrlEncoded
    @POST("/S10APP/student_info")
    ObservableWrapper<BaseResponse> upStudentInfo(
            @Field("a") String a
            , @Field("did") String did
            , @Field("school") String school
            , @Field("grade_name") String grade_name
            , @Field("class_name") String class_name
            , @Field("name") String name
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Reads v2_findBadyInfo and parses into FindBabyInfoResponse.
     */
    @GET("/app/{sid}/S10APP/v2_findBadyInfo")
    Observable<FindBabyInfoResponse> findBadyInfo(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("did") String did
            , @Query("did_id") String did_id
            , @Query("timestamppp") long timestamppp
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts to ds_appFnInfo with a, did and did_id and parses into AppControlResponse. appFnInfo
     * and setAppFnTime post to the same path with other fields and parse only into BaseResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_appFnInfo")
    ObservableWrapper<AppControlResponse> appFnControl(
            @Field("a") String a
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds app_uid and the int app_disable to the ds_appFnInfo fields; app_disable is always
     * present.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_appFnInfo")
    ObservableWrapper<BaseResponse> appFnInfo(
            @Field("a") String a
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("app_uid") String app_uid
            , @Field("app_disable") int app_disable
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends three time slots, each a String with an Integer open flag. The flags are Integers, so
     * passing null leaves a flag out while the others are still sent.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_appFnInfo")
    ObservableWrapper<BaseResponse> setAppFnTime(
            @Field("a") String a
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("time1") String time1
            , @Field("time1_open") Integer time1_open
            , @Field("time2") String time2
            , @Field("time2_open") Integer time2_open
            , @Field("time3") String time3
            , @Field("time3_open") Integer time3_open
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends app_disable as a String here, while appFnInfo sends it as an int; the caller must turn
     * the value into text before calling.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_app_disable")
    ObservableWrapper<BaseResponse> appDisable(
            @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("app_uid") String app_uid
            , @Field("app_disable") String app_disable
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts did only and parses into UseTimeResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDidAppUseTimeInfo")
    ObservableWrapper<UseTimeResponse> findDidAppUseTimeInfo(
            @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends open and times as ints and every app in one app_uid_list String whose format is set by
     * the caller.
     */
    @FormUrlEncoded
    @POST("/S10APP/upDidAppUseTimeInfo")
    ObservableWrapper<BaseResponse> upDidAppUseTimeInfo(
            @Field("did") String did
            , @Field("open") int open
            , @Field("times") int times
            , @Field("app_uid_list") String app_uid_list
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts only language, timestamp and signing values, naming no device, and parses into
     * DeviceUseLengthResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/device_set_findInfo")
    ObservableWrapper<DeviceUseLengthResponse> deviceSetFindInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts did and parses into BTExceptionAlarmResponse, the read that pairs with
     * upBodytempWarnSetInfo.
     */
    @FormUrlEncoded
    @POST("/S10APP/findBodytempWarnSetInfo")
    ObservableWrapper<BTExceptionAlarmResponse> findBodytempWarnSetInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    @Multipart
    @POST("/upload")
    ObservableWrapper<BaseResponse> uploadFile(
            @PartMap Map<String, RequestBody> params
            , @Part MultipartBody.Part file
    );

    /**
     * Sends the Java parameter o2dial under the form key a, and the int isPay, which is always
     * present. The other ds_rtos_bpinfo methods below post to the same path with the same a
     * mapping and their own fields.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos_bpinfo")
    ObservableWrapper<BaseResponse> uploadBpInfo(
            @Field("a") String o2dial
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("uid") String uid
            , @Field("bin_url") String bin_url
            , @Field("isPay") int isPay
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends category_no as an int together with d_verno. Because an int cannot be null,
     * findDsAppInfoLite exists to send the same request without category_no.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/ds_findDsAppInfo")
    ObservableWrapper<AppStoreAppInfo> findDsAppInfo(
            @Path("sid") String sid
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("d_verno") String d_verno
            , @Field("category_no") int category_no
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the same fields as findDsAppInfo minus category_no and parses into the same
     * AppStoreAppInfo type.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/ds_findDsAppInfo")
    ObservableWrapper<AppStoreAppInfo> findDsAppInfoLite(
            @Path("sid") String sid
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("d_verno") String d_verno
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts only language, timestamp and signing values and parses into AppStoreClassfyResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_findDsAppCategoryInfo")
    ObservableWrapper<AppStoreClassfyResponse> findDsAppCategoryInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts only language, timestamp and signing values and parses into AppStoreRecommendResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_app_find_config")
    ObservableWrapper<AppStoreRecommendResponse> findDsAppConfig(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the Java parameter appUid under the key app_uid and parses into AppDetailResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_findDsOneAppInfoDetail")
    ObservableWrapper<AppDetailResponse> findDsOneAppInfoDetail(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("app_uid") String appUid
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts to ds_rtos with a, user_id, loginname and did and parses into RtosListResponse.
     * rtosAppStatus and rtosAppInstall use the same path, each with app_uid and one more int
     * field.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos")
    ObservableWrapper<RtosListResponse> rtosList(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds app_uid and the int isinstall and parses into RtosAppStatusResponse; isinstall is
     * always sent.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos")
    ObservableWrapper<RtosAppStatusResponse> rtosAppStatus(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("app_uid") String app_uid
            , @Field("isinstall") int isinstall
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds app_uid and the int status and parses into BaseResponse; apart from that key and the
     * result type it matches rtosAppStatus.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos")
    ObservableWrapper<BaseResponse> rtosAppInstall(
            @Field("a") String a
            , @Field("user_id") long user_id
            , @Field("loginname") String loginname
            , @Field("did") String did
            , @Field("app_uid") String app_uid
            , @Field("status") int status
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts did and did_id to a path with a sid segment and parses into AppStoreSetQueryResponse.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/ds_findDidSetInfo")
    ObservableWrapper<AppStoreSetQueryResponse> findDidSetInfo(
            @Path("sid") String sid
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends up_open, flow_open and d_un_open as Strings; a null one is left out of the body while
     * the others are still sent.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/ds_upDidSetInfo")
    ObservableWrapper<BaseResponse> upDidSetInfo(
            @Path("sid") String sid
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("up_open") String up_open
            , @Field("flow_open") String flow_open
            , @Field("d_un_open") String d_un_open
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Names the entry by app_uid and parses into BaseResponse.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/ds_delDidAppVernoInfo")
    ObservableWrapper<BaseResponse> delDidAppVernoInfo(
            @Path("sid") String sid
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("app_uid") String app_uid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds dl_type as a String to the fields of delDidAppVernoInfo on the upDidAppVernoInfo path.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/ds_upDidAppVernoInfo")
    ObservableWrapper<BaseResponse> upDidAppVernoInfo(
            @Path("sid") String sid
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("app_uid") String app_uid
            , @Field("dl_type") String dl_type
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends did and imei and parses into TxRoomKeyResponse through ObservableWrapper.
     */
    @FormUrlEncoded
    @POST("/S10APP/ry_txy_getDevTRTCParams")
    ObservableWrapper<TxRoomKeyResponse> txyGetDevTRTCParams(
            @Field("did") String did
            , @Field("imei") String imei
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts did and did_id and parses into CardFriendsResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDeviceCardFriendsInfo")
    Observable<CardFriendsResponse> findDeviceCardFriendsInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends c_time as a String that is left out when null, and parses into InteractResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDeviceCardFriendsInteractiveInfo")
    Observable<InteractResponse> findCardFriendsInteractiveInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("c_time") String c_time
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts did and parses into CollectSmsSetStatusResponse, the read that pairs with
     * upDidMessageSetInfo.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDidMessageSetInfo")
    Observable<CollectSmsSetStatusResponse> findDidMessageSetInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends open as an int, always present, so each call states the setting explicitly.
     */
    @FormUrlEncoded
    @POST("/S10APP/upDidMessageSetInfo")
    Observable<BaseResponse> upDidMessageSetInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("open") int open
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends c_time as a String that is left out when null, and parses into CollectSmsListResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDidMessageInfo")
    Observable<CollectSmsListResponse> findDidMessageInfo(
            @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("did") String did
            , @Field("c_time") String c_time
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Posts did and parses into WhitelistStateResponse, the read that pairs with
     * upDidRefusePhoneSetInfo.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDidRefusePhoneSetInfo")
    Observable<WhitelistStateResponse> findDidRefusePhoneSetInfo(
            @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends open as an int; open 0 goes out as open=0 rather than being omitted.
     */
    @FormUrlEncoded
    @POST("/S10APP/upDidRefusePhoneSetInfo")
    Observable<BaseResponse> upDidRefusePhoneSetInfo(
            @Field("did") String did
            , @Field("open") int open
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends c_time as a String that is left out when null, and parses into
     * RefusePhoneRecordResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/findDidRefusePhoneRecordInfo")
    Observable<RefusePhoneRecordResponse> findDidRefusePhoneRecordInfo(
            @Field("did") String did
            , @Field("c_time") String c_time
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends o2dial under the key a with user_id and did and parses into RtosBpResponse; the
     * sibling ds_rtos_bpinfo methods differ in extra fields and result type.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos_bpinfo")
    ObservableWrapper<RtosBpResponse> rtosBpOverview(
            @Field("a") String o2dial
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds the ints id, page and page_count to the ds_rtos_bpinfo fields; all three are always
     * sent, for example page=1&page_count=20.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos_bpinfo")
    ObservableWrapper<RtosBpListByClassResponse> rtosBpListByClass(
            @Field("a") String o2dial
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("id") int id
            , @Field("page") int page
            , @Field("page_count") int page_count
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the same fields as rtosBpOverview and parses into RtosBpAllClassReponse; the a value
     * passed through o2dial is the only field that can tell the two requests apart.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos_bpinfo")
    ObservableWrapper<RtosBpAllClassReponse> rtosBpAllClass(
            @Field("a") String o2dial
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds the int id and the String uid and parses into RtosBpDetialResponse; a null uid is left
     * out while id is always sent.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos_bpinfo")
    ObservableWrapper<RtosBpDetialResponse> rtosBpDetail(
            @Field("a") String o2dial
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("id") int id
            , @Field("uid") String uid
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Adds page and page_count as ints, always present, and parses into RtosBpMyDialResponse.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos_bpinfo")
    ObservableWrapper<RtosBpMyDialResponse> rtosBpMyDial(
            @Field("a") String o2dial
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("page") int page
            , @Field("page_count") int page_count
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends the same fields as rtosBpOverview and parses into RtosBpMainResponse; as with
     * rtosBpAllClass, the a value alone separates it on the wire.
     */
    @FormUrlEncoded
    @POST("/S10APP/ds_rtos_bpinfo")
    ObservableWrapper<RtosBpMainResponse> rtosBpMain(
            @Field("a") String o2dial
            , @Field("user_id") long user_id
            , @Field("did") String did
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends loginname and password as form fields and is_sestore_device as an int that is always
     * present.
     */
    @FormUrlEncoded
    @POST("/S10APP/appAccRestore")
    Observable<BaseResponse> appAccRestore(
            @Field("loginname") String loginname
            , @Field("password") String password
            , @Field("is_sestore_device") int is_sestore_device
            , @Field("language") String language
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Sends hour and mint as ints, so 7:05 goes out as hour=7&mint=5 with no zero padding; week is
     * a String in the caller's format. type, num and status are always sent, and the request has
     * no language field.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/onoff_upDidOnOffInfo")
    Observable<BaseResponse> onoffUpDidOnOffInfo(
            @Path("sid") String sid
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("type") int type
            , @Field("num") int num
            , @Field("status") int status
            , @Field("hour") int hour
            , @Field("mint") int mint
            , @Field("week") String week
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Parses into a generic BaseGenericResponse of a List of OnOffInfo; Retrofit hands the full
     * parameterized type to the converter, which must support generics. The request has no
     * language field.
     */
    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/onoff_findDidOnOffInfo")
    Observable<BaseGenericResponse<List<OnOffInfo>>> findDidOnOffInfo(
            @Path("sid") String sid
            , @Field("did") String did
            , @Field("did_id") String did_id
            , @Field("timestamppp") long timestamppp
            , @Field("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );

    /**
     * Cancels (deletes) the account of the session: the server removes it and the watches bound to
     * it, after which the app logs out. id is the user id.
     */
    @GET("/app/{sid}/S10APP/cancellation_account")
    Observable<BaseResponse> cancellationAccount(
            @Path("sid") String sid
            , @Query("language") String language
            , @Query("timestamppp") long timestamppp
            , @Query("id") long id
            , @Query("loginname") String loginname
            , @Query("sign_flag") String sign_flag
            , @Query("KEY_NEW_SIGN") String sign
    );
}
