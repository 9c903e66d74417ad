/*
 * Wraps a string as an OkHttp RequestBody with the text/plain media type.
 */
package app.command;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 将一个String转为TextBody
 */
public class TextBodies {
    public static RequestBody toTextBody(String content) {
        return RequestBody.create(MediaType.parse("text/plain"), content);
    }
}
