/*
 * Declares the Retrofit endpoints ApiRequest calls. Form-encoded PUT, DELETE, POST and the two
 * signed POSTs return the body as a String, and so does the query GET. A second GET returns the
 * raw ResponseBody for downloads.
 */
package app.request;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.HTTP;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 各种请求方法
 */
public interface ApiService {
    @GET
    Call<ResponseBody> getUrl(@Url String url, @QueryMap Map<String, Object> paramsMap);

    @PUT
    @FormUrlEncoded
    Call<String> putUrl(@Url String url, @FieldMap Map<String, Object> paramsMap);

    @FormUrlEncoded
    @POST("/app/{sid}/S10APP/{url}")
    Call<String> postBySign(@Path("url") String url, @Path("sid") String sid, @FieldMap Map<String, Object> paramsMap, @Query("KEY_NEW_SIGN") String key);

    @FormUrlEncoded
    @POST("/S10APP/{url}")
    Call<String> postBySignNoSid(@Path("url") String url, @FieldMap Map<String, Object> paramsMap, @Query("KEY_NEW_SIGN") String key);

    @HTTP(method = "DELETE", hasBody = true)
    @FormUrlEncoded
    Call<String> deleteUrl(@Url String url, @FieldMap Map<String, Object> paramsMap);

    @FormUrlEncoded
    @POST
    Call<String> postUrl(@Url String url, @FieldMap Map<String, Object> paramsMap);

    @GET(value = "/{path}")
    Call<String> getPath(@Path(value = "path") String path, @QueryMap Map<String, Object> param);
}
