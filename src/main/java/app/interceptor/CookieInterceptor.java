/*
 * Adds every saved cookie to each outgoing request's Cookie header, then stores the name and value
 * of each Set-Cookie in the response so later requests send them back. Cookies are read before
 * proceed and written after it, so a cookie set by one response only reaches later requests.
 */
package app.interceptor;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Cookie拦截器
 */
public class CookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();

            //读取已保存的cookie
            Map<String, String> cookies = ApiClient.getCookies();

            Request.Builder builder = request.newBuilder();

            // Each entry becomes name=value followed by a semicolon, in the map's iteration order:
            // {a=1, b=2} gives "a=1;b=2;". With no saved cookies the header is still set, as an
            // empty string.
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> stringStringEntry : cookies.entrySet()) {
                Map.Entry me = (Map.Entry) stringStringEntry;
                sb.append(me.getKey()).append("=").append(me.getValue()).append(";");
            }
            builder.header("Cookie", sb.toString());

            Response response = chain.proceed(builder.build());

            List<String> cookiesInResponse = response.headers("Set-Cookie");
            if (cookiesInResponse != null && cookiesInResponse.size() > 0) {
                for (String cookie : cookiesInResponse) {
                    // Attributes after the first ';' are dropped, and the name ends at the first
                    // '=': "a=b=c; Path=/" stores a → b=c.
                    String[] keyValue = cookie.split(";")[0].split("=", 2);
                    // A cookie with no '=' splits into a single part and is not stored.
                    if (keyValue.length >= 2) {
                        ApiClient.putCookie(keyValue[0], keyValue[1]);
                    }
                }
            }

            return response;


    }
}
