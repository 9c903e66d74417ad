/*
 * JPEG helpers that shrink images toward a size limit, sharing no state between calls.
 * compressBitmapToFile steps quality down by 6 until the output fits in newFileSize KB, then
 * writes it to a new path and recycles the caller's bitmap. compressImageFile subsamples by pixel
 * dimensions, lowers quality the same way, and replaces the source through a .tmp file renamed
 * over it. compressToUri downsizes with decodeScaledBitmap using the square root of the byte
 * ratio, rewrites the same path at quality 100 and returns its file Uri.
 */
package com.lanlerio.aqsh.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.lanlerio.util.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
    /**
     * newFileSize is in KB, compared with the byte count divided by 1024. The bitmap is recycled
     * before returning, so the caller must not draw it again.
     */
    public static File compressBitmapToFile(Bitmap bitmap, int newFileSize, float newWidth, float newHeight, String newFilePath) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality runs 100, 94, …, 4, then 1, which is at most 17 re-encodes, and the result can
        // still exceed the limit.
        while (baos.toByteArray().length / 1024 > newFileSize && options > 1) {
            baos.reset();
            options -= 6;
            // Bitmap.compress rejects quality outside 0..100, so the step from 4 to -2 is clamped
            // to 1, which also ends the loop.
            if (options < 0) {
                options = 1;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        LogHelper.debug("压缩后图片大小 size = " + (baos.size() / 1024) + "K,width = " + bitmap.getWidth() + ",height = " + bitmap.getHeight() + ",options = " + options);
        File mFile = new File(newFilePath);
        FileOutputStream outputStream;
        try {
            File file = mFile.getParentFile();
            // If the directories cannot be made, opening the stream fails, the error is only
            // printed, and the returned File may not exist.
            if (file != null && (!file.exists() || !file.isDirectory())) {
                file.mkdirs();
            }
            outputStream = new FileOutputStream(mFile);
            try {
                outputStream.write(baos.toByteArray());
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        LogHelper.info("newFilePath=" + mFile.getAbsolutePath());
        return mFile;
    }

    /**
     * Scale is the square root of the byte ratio plus 0.25 or 0.5. For 4,000,000 bytes against
     * 1,000,000 it is 2.25, giving inSampleSize 2. The matrix then takes a 4000-pixel width from
     * 2000 down to about 1777.
     */
    private static Bitmap decodeScaledBitmap(String oldFilePath, long newFileSize, boolean isWriteFile, String filePath, long file_size) {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // The bounds-only pass reads outWidth and outHeight without allocating pixels; bm is null
        // after it.
        options1.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options1);
        int height = options1.outHeight;
        int width = options1.outWidth;
        double scale;
        if (isWriteFile) {
            scale = Math.sqrt((float) file_size / (float) newFileSize) + 0.25;
        } else {
            scale = Math.sqrt((float) file_size / (float) newFileSize) + 0.5;
        }
        LogHelper.info("图片压缩scaleFile scale：" + scale);
        options1.outHeight = (int) (height * 1.0f / scale);
        options1.outWidth = (int) (width * 1.0f / scale);
        // Adding 0.5 rounds, so 2.5 becomes 3. The decoder rounds down to a power of two, so 2 is
        // used and the matrix makes up the difference.
        options1.inSampleSize = (int) (scale + 0.5);
        options1.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(filePath, options1);
        Matrix matrix = new Matrix();
        // The matrix shrinks the subsampled bitmap the rest of the way, so the total factor on
        // each side is 1/scale.
        float scaled = (float) (width / scale / bm.getWidth());
        matrix.setScale(scaled, scaled);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * length is in KB. A file already under it is returned untouched, and null is returned only
     * when the parent directory can't be created. The result is always the original path.
     */
    public static File compressImageFile(String filePath, long length, int width, int height) {
        File file = new File(filePath);
        if (file.length() / 1024 < length)
            return file;
        // filePath must contain '/', or substring receives -1 and throws.
        final File parentFile = new File(filePath.substring(0, filePath.lastIndexOf("/")));
        if (!parentFile.exists() && !parentFile.mkdirs())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // ow holds the height and ot the width.
        int ow = options.outHeight;
        int ot = options.outWidth;
        // 计算合适的压缩比例
        int inSampleSize = 1;
        // The longer side sets the factor. A 4000×3000 image with width 1080 gives 4000/1080 = 3,
        // which the decoder rounds down to 2, yielding 2000×1500.
        if (ot >= ow && ot > width)
            inSampleSize = ot / width;
        else if (ot <= ow && ow > height)
            inSampleSize = ow / height;
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        LogHelper.debug("LiXian 压缩前图片大小 size = " + (baos.size() / 1024) + "K,width = " + bitmap.getWidth() + ",height = " + bitmap.getHeight() + ",options = " + quality);
        // Quality drops 100, 94, …, 10, 4 and stops once it is no longer above 6, so 4 is the
        // floor.
        while (baos.size() / 1024 > length && quality > 6) {
            baos.reset();
            quality = quality - 6;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        LogHelper.debug("LiXian 压缩后图片大小 size = " + (baos.size() / 1024) + "K,width = " + bitmap.getWidth() + ",height = " + bitmap.getHeight() + ",options = " + quality);
        bitmap.recycle();
        FileOutputStream fos = null;
        File tmp = new File(filePath + ".tmp");
        try {
            // This replaces the source image once the new bytes are fully written.
            fos = new FileOutputStream(tmp);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            baos.close();
            if (!tmp.renameTo(file))
                throw new IOException("rename failed");
        } catch (IOException e) {
            // On any write or rename failure the temp file is removed, so the source stays as it
            // was.
            e.printStackTrace();
            tmp.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * file_size is in bytes here, since it is compared with file.length() and passed on with it.
     * flag selects the smaller 0.25 offset in decodeScaledBitmap, which keeps more resolution.
     * Smaller files are left as they are, and the same path's Uri is returned either way.
     */
    public static Uri compressToUri(String urlPath, long file_size, boolean flag) {
        File file = new File(urlPath);
        long length = file.length();
        if (length >= file_size) {
            Bitmap bm = decodeScaledBitmap(urlPath, file_size, flag, urlPath, length);
            file = new File(urlPath);
            FileOutputStream bos = null;
            File tmp = new File(urlPath + ".tmp");
            try {
                bos = new FileOutputStream(tmp);
                // A false return from compress is turned into an IOException so it reaches the
                // same temp-file cleanup as a write error.
                if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                    throw new IOException("compress failed");
                }
                bos.flush();
                bos.close();
                if (!tmp.renameTo(file)) {
                    throw new IOException("rename failed");
                }
            } catch (IOException e) {
                e.printStackTrace();
                tmp.delete();
            } finally {
                //回收Bitmap
                try {
                    // Recycling in finally frees the scaled bitmap whether the write succeeded or
                    // failed.
                    if (!bm.isRecycled()) {
                        bm.recycle();
                        LogHelper.info("--------回收BitMap------------");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return Uri.fromFile(file);
    }
}
