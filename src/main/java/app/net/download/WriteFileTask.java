package app.net.download;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.net.callback.FinishCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Raw AsyncTask whose params are unused and whose result tells whether the write succeeded. It
 * moves the file write off the main thread and reports back on it.
 */
public class WriteFileTask extends AsyncTask {

    private FinishCallback finishCallback;

    /**
     * 服务器返回文件流
     */
    private InputStream input;
    /**
     * 本地文件保存路径
     */
    private String filePath;

    public WriteFileTask(InputStream input, String filePath, FinishCallback finishCallback) {
        this.input = input;
        this.filePath = filePath;
        this.finishCallback = finishCallback;
    }

    /**
     * 判断对象是否为空
     *
     * @param obj     需要判断的对象
     * @param message 如果为空，抛出错误信息
     * @return 返回判断后的对象
     */
    @NonNull
    public static <T> T requireNonNull(T obj, Object message) {
        // The message goes through String.valueOf, so a null message gives the text "null".
        if (obj == null)
            throw new NullPointerException(String.valueOf(message));
        return obj;
    }

    /**
     * 将流写入文件，结束后关闭输入流
     */
    public static void writeStreamToFile(InputStream is, File file) {
        writeStream(is, file);
    }

    /**
     * 将流写入文件，结束后关闭输入流；写入成功返回 true
     */
    private static boolean writeStream(InputStream is, File file) {
        OutputStream os = null;
        try {
            byte[] buffer = new byte[1024];
            int byteCount;
            requireNonNull(is, "writeStreamToFile () params is(InputStream) is null ");
            File filePath = requireNonNull(file, "writeStreamToFile () params is(InputStream) file null ");
            os = new FileOutputStream(filePath);
            while ((byteCount = is.read(buffer)) != -1) {
                os.write(buffer, 0, byteCount);
            }
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {

        File desFile = new File(filePath);
        return writeStream(input, desFile);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread after doInBackground; onFinish fires only when the write
        // succeeded.
        super.onPostExecute(result);

        if (null != finishCallback && Boolean.TRUE.equals(result)) {
            finishCallback.onFinish();
        }
    }

}
