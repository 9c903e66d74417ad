package app.core.file;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a local file (a log file or a log archive) in another app with an ACTION_VIEW intent, as a
 * content uri of the app's FileProvider (its folders are in res/xml/file_paths.xml).
 */
public class FileOpener {

    /**
     * An empty type is taken from the file's extension; files without a known extension open as
     * plain text, which is what the log files are. The system chooser lists the apps that can
     * view it.
     */
    public static void openFile(Context context, String path, String type) {
        File file = new File(path);
        if (TextUtils.isEmpty(type)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(type)) {
                type = "text/plain";
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
