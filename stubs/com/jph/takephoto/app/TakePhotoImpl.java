// Small replacement for TakePhoto: picks with the system picker (ACTION_PICK) or the camera
// (ACTION_IMAGE_CAPTURE into a MediaStore entry), then crops the image in process to the asked size into
// the caller's file, compresses it as configured, and hands the file back through
// TakeResultListener.takeSuccess (takeCancel when the user backs out, takeFail on an error).
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    public static final int PICK_FROM_DOCUMENTS = 3001;
    public static final int PICK_FROM_CAPTURE = 3002;

    private static final String KEY_OUT_URI = "takephoto.outPutUri";
    private static final String KEY_CAPTURE_URI = "takephoto.captureUri";
    private static final String KEY_CROP_X = "takephoto.cropX";
    private static final String KEY_CROP_Y = "takephoto.cropY";

    private final TContextWrap contextWrap;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private Uri captureUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(activity);
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(fragment);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUT_URI);
            captureUri = savedInstanceState.getParcelable(KEY_CAPTURE_URI);
            if (savedInstanceState.containsKey(KEY_CROP_X)) {
                cropOptions = new CropOptions.Builder().setOutputX(savedInstanceState.getInt(KEY_CROP_X))
                        .setOutputY(savedInstanceState.getInt(KEY_CROP_Y)).create();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUT_URI, outPutUri);
        outState.putParcelable(KEY_CAPTURE_URI, captureUri);
        if (cropOptions != null) {
            outState.putInt(KEY_CROP_X, cropOptions.getOutputX());
            outState.putInt(KEY_CROP_Y, cropOptions.getOutputY());
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored in this stub, so no progress dialog appears while
        // compressing, unlike TakePhoto, which shows one when this flag is true.
        this.compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        contextWrap.startActivityForResult(intent, PICK_FROM_DOCUMENTS);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        ContentValues values = new ContentValues();
        String name = "takePhoto" + System.currentTimeMillis();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        captureUri = contextWrap.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        contextWrap.startActivityForResult(intent, PICK_FROM_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_DOCUMENTS && requestCode != PICK_FROM_CAPTURE) {
            return;
        }
        Uri source = requestCode == PICK_FROM_CAPTURE ? captureUri : (data != null ? data.getData() : null);
        if (resultCode != Activity.RESULT_OK) {
            deleteCapture();
            listener.takeCancel();
            return;
        }
        if (source == null || outPutUri == null) {
            listener.takeFail(TResult.of(null), "no image");
            return;
        }
        try {
            File out = new File(outPutUri.getPath());
            cropInto(source, out);
            TImage image = new TImage(out.getPath());
            image.setCompressPath(compress(out));
            deleteCapture();
            listener.takeSuccess(TResult.of(image));
        } catch (IOException | RuntimeException e) {
            deleteCapture();
            listener.takeFail(TResult.of(null), String.valueOf(e.getMessage()));
        }
    }

    private void deleteCapture() {
        if (captureUri != null) {
            try {
                contextWrap.getActivity().getContentResolver().delete(captureUri, null, null);
            } catch (RuntimeException ignored) {
                // the camera entry may already be gone
            }
            captureUri = null;
        }
    }

    /** Writes the source image into out, centre-cropped and scaled to the crop size when one is set. */
    private void cropInto(Uri source, File out) throws IOException {
        ContentResolver resolver = contextWrap.getActivity().getContentResolver();
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        int width = cropOptions != null ? cropOptions.getOutputX() : 0;
        int height = cropOptions != null ? cropOptions.getOutputY() : 0;
        Bitmap bitmap = null;
        if (width > 0 && height > 0) {
            try (InputStream in = resolver.openInputStream(source)) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            // nothing to crop to, or not decodable here: the picked file is handed back as it is
            try (InputStream in = resolver.openInputStream(source); OutputStream os = new FileOutputStream(out)) {
                if (in == null) {
                    throw new IOException("cannot read " + source);
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
            return;
        }
        // The user never picks the crop area here: it is always the centred region that fits the
        // output's aspect ratio. TakePhoto instead opens a crop screen, either its own or the
        // system one.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int cropW = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int cropH = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropW) / 2, (bitmap.getHeight() - cropH) / 2,
                Math.max(1, cropW), Math.max(1, cropH));
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        try (OutputStream os = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
    }

    /**
     * Compresses file as configured: the largest side at most maxPixel, the JPEG quality lowered until
     * the size is at most maxSize bytes. Keeps the raw file when asked (the copy goes beside it).
     * Returns the compressed file's path (the file itself when no compression is configured).
     */
    private String compress(File file) throws IOException {
        if (compressConfig == null) {
            return file.getPath();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int maxPixel = compressConfig.getMaxPixel();
        BitmapFactory.Options options = new BitmapFactory.Options();
        int largest = Math.max(bounds.outWidth, bounds.outHeight);
        options.inSampleSize = 1;
        while (maxPixel > 0 && largest / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file.getPath();
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && side > maxPixel) {
            float scale = (float) maxPixel / side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (compressConfig.getMaxSize() > 0 && bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File target = file;
        if (compressConfig.isEnableReserveRaw()) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String compressedName = (dot > 0 ? name.substring(0, dot) : name) + "_compress" + (dot > 0 ? name.substring(dot) : ".jpg");
            target = new File(file.getParentFile(), compressedName);
        }
        try (OutputStream os = new FileOutputStream(target)) {
            bytes.writeTo(os);
        }
        return target.getPath();
    }
}
