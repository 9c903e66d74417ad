/*
 * Marks a Retrofit callback whose response is the raw ResponseBody, for file downloads.
 */
package app.net.download;

import okhttp3.ResponseBody;

import retrofit2.Callback;

public interface DownloadCallback extends Callback<ResponseBody> {
}
