/*
 * Signs requests whose URL carries a KEY_NEW_SIGN query parameter. The marker is removed, and the
 * remaining query parameters and form fields are gathered and sorted by name. They are joined as
 * name then value between a constant string at both ends and hashed with HashUtil.hashLower. The
 * hash is added as a "sign" form field or, for GET, as a "sign" query parameter. Query names that
 * start with KEY_NEW_SIGN name a parameter to leave out of the signature and are stripped from the
 * sent URL. Unmarked requests go on unchanged, and so do marked ones that are neither form posts
 * nor GETs.
 */
package app.interceptor;

import com.lanlerio.util.log.LogHelper;

import app.server.HashUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 根据不同的api进行动态添加签名拦截器
 * <p>
 * 注意 用KEY_NEW_SIGN做标识，这样就不是所有的api都添加拦截器，这样的优点是 哪些api需要拦截器哪些不需要由每个api自己控制
 **/

public class SignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        // 这个参数是区分是否需要拦截的需要
        if (request.url().queryParameter("KEY_NEW_SIGN") != null) {
            Request.Builder builder = request.newBuilder();
            // 去掉key
            HttpUrl httpUrl = request.url()
                    .newBuilder()
                    .removeAllQueryParameters("KEY_NEW_SIGN")
                    .build();

            builder.url(httpUrl);
            // The names are read after the marker is removed, so the marker never enters the
            // signature.
            Set<String> paramNameSet = httpUrl.queryParameterNames();

            List<String> paramNameList = new ArrayList<>();
            Map<String, String> paramMap = new HashMap<>();

            List<String> paramSpecialNameList = new ArrayList<>(0);
            HttpUrl.Builder paramBuilder = httpUrl.newBuilder();
            if (paramNameSet != null) {
                for (String key : paramNameSet) {
                    // KEY_NEW_SIGN is 12 characters long, so "KEY_NEW_SIGNtoken" puts "token" on
                    // the skip list. A form field with that name is also skipped: it is still sent
                    // but not signed.
                    if (key.startsWith("KEY_NEW_SIGN")) {
                        paramSpecialNameList.add(key.substring(12));
                        paramBuilder.removeAllQueryParameters(key);
                        continue;
                    }
                    // queryParameter returns the first value, so a repeated query name is signed
                    // with its first value only.
                    String value = httpUrl.queryParameter(key);
                    if (value != null) {
                        paramNameList.add(key);
                        paramMap.put(key, value);
                    }
                }
            }
            httpUrl = paramBuilder.build();
            builder.url(httpUrl);
            FormBody oldBody = null;

            if (request.body() instanceof FormBody) {
                oldBody = (FormBody) request.body();
                if (oldBody != null) {
                    for (int i = 0, size = oldBody.size(); i < size; i++) {

                        // A form field whose name is already in the list is added again. paramMap
                        // keeps the last value put, so both list entries are signed with that
                        // value.
                        if (oldBody.name(i) != null && oldBody.value(i) != null) {
                            paramNameList.add(oldBody.name(i));
                            paramMap.put(oldBody.name(i), oldBody.value(i));
                        }
                    }
                }
            }

            // String order is case-sensitive, so "B" sorts before "a". Example: query ?b=2 with
            // form field a=1 gives the constant, then "a1b2", then the constant again.
            Collections.sort(paramNameList);

            StringBuilder sb = new StringBuilder();
            sb.append("SIGN_SECRET_PLACEHOLDER");
            for (String key : paramNameList) {

                if (!paramSpecialNameList.contains(key)) {
                    sb.append(key);
                    sb.append(paramMap.get(key));
                } else {
                    LogHelper.info("----------跳过签名参数----------" + key);
                }

            }
            sb.append("SIGN_SECRET_PLACEHOLDER");

            String tempSign = sb.toString();
            String sign = HashUtil.hashLower(tempSign);

            if (sign != null) {
                LogHelper.print("-------------------- sign = " + sign);
                // The form is rebuilt from the already-encoded names and values, so they are not
                // encoded twice. The new request keeps the headers this interceptor received,
                // Cookie included, and goes out through post() on the URL stripped of the marker
                // and skip names.
                if (request.body() instanceof FormBody) {
                    FormBody.Builder newBuilder = new FormBody.Builder();
                    if (oldBody != null) {
                        for (int i = 0, size = oldBody.size(); i < size; i++) {
                            newBuilder.addEncoded(oldBody.encodedName(i),
                                    oldBody.encodedValue(i));
                        }
                    }
                    // 添加新的参数
                    newBuilder.add("sign", sign);
                    response = chain.proceed(builder.url(httpUrl).post(newBuilder.build()).build());
                    return response;
                } else if ("GET".equals(request.method())) {
                    httpUrl = httpUrl
                            .newBuilder()
                            .addQueryParameter("sign", sign)
                            .build();
                    response = chain.proceed(request.newBuilder()
                            .url(httpUrl)
                            .build());
                    return response;
                }
            }
        }
        // Reached for unmarked requests and for marked ones that are neither form posts nor GETs.
        // chain.request() is the original request, so the marker stays in its URL.
        response = chain.proceed(chain.request());
        return response;
    }

}
