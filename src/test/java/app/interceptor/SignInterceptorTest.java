/*
 * Checks SignInterceptor without any network: a second interceptor records the request it is given
 * and answers 200 itself, so the port-1 URL is never dialled.
 */
package app.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.server.HashUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class SignInterceptorTest {
    @Test
    public void formRequestIsSignedAndLosesItsMarker() throws Exception {
        final Request[] sent = new Request[1];
        // Interceptors run in the order they are added, so the recorder sees the request after
        // signing.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SignInterceptor()).addInterceptor(chain -> {
            sent[0] = chain.request();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "{}")).build();
        }).build();
        // Fields are added out of name order; the expected hash lists them sorted by name (did,
        // language, sign_flag, timestamppp), each name followed by its value, between two copies
        // of the key.
        FormBody form = new FormBody.Builder().add("timestamppp", "1700000000000").add("did", "8600000001")
                .add("language", "enUS").add("sign_flag", "KHDIW").build();

        client.newCall(new Request.Builder().url("http://127.0.0.1:1/app/sid1/S10APP/v2_findSetInfo?KEY_NEW_SIGN=KEY_NEW_SIGN")
                .post(form).build()).execute();

        assertNull(sent[0].url().queryParameter("KEY_NEW_SIGN"));
        FormBody signed = (FormBody) sent[0].body();
        // The four form fields plus the appended sign, which must come last.
        assertEquals(5, signed.size());
        assertEquals("sign", signed.name(4));
        assertEquals(HashUtil.hashLower("SIGN_SECRET_PLACEHOLDER" + "did8600000001" + "languageenUS" + "sign_flagKHDIW"
                + "timestamppp1700000000000" + "SIGN_SECRET_PLACEHOLDER"), signed.value(4));
    }
}
