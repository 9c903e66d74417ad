/*
 * Builds OkHttp requests on one lazily created client and runs them synchronously. downloadImage
 * reads the whole body into memory and hands it to StorageUtils.writeBytesToFile, and
 * getRemoteFileLength asks only for headers. Both report failure as a value (false or -1) after
 * logging, and both close the response in finally.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;

import com.lanlerio.util.log.LogHelper;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads ad banner images into the capture directory. The calls block, so callers run them off
 * the main thread.
 */
public class ImageDownloader {

    private static OkHttpClient client;

    /**
     * synchronized so that two threads calling at once still share a single client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Where the file of that name is kept, for example &lt;capture dir&gt;/banner.png.
     */
    public static String getCaptureFilePath(Context context, String fileName) {
        // getAppDirectory creates the directory if needed and ends it with a slash, so the name is
        // appended directly.
        return StorageUtils.getAppDirectory(context, "CAPTURE_DIR_KEY") + fileName;
    }

    /**
     * Saves the image at url as getCaptureFilePath(context, fileName). False when the request or
     * the write failed.
     */
    public static boolean downloadImage(String url, Context context, String fileName) {
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = getClient().newCall(request).execute();
            ResponseBody body = response.body();
            // A non-2xx status or a missing body counts as failure. Nothing is written, so an
            // existing file of that name stays as it was.
            if (!response.isSuccessful() || body == null) {
                LogHelper.info("图片下载失败 code=" + response.code() + ",url=" + url);
                return false;
            }
            // body.bytes() loads the whole image into memory first. An IOException while reading
            // it lands in the catch below.
            return StorageUtils.writeBytesToFile(body.bytes(), getCaptureFilePath(context, fileName));
        } catch (IOException e) {
            LogHelper.info("图片下载失败 url=" + url + "," + e);
            return false;
        } finally {
            // Closing here releases the connection on every path, including the early returns.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * The Content-Length the server gives for url (HEAD request), or -1 when unknown.
     */
    public static long getRemoteFileLength(String url) {
        Request request = new Request.Builder().url(url).head().build();
        Response response = null;
        try {
            response = getClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return -1;
            }
            String length = response.header("Content-Length");
            // A header that is not a number, such as "abc", throws NumberFormatException, which is
            // caught below and also gives -1.
            return length == null ? -1 : Long.parseLong(length);
        } catch (IOException | NumberFormatException e) {
            LogHelper.info("获取远程文件大小失败 url=" + url + "," + e);
            return -1;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
