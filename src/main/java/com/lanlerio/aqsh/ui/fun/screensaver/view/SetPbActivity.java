/*
 * Lets the user pick and crop an image, lay a line of text on a themed background, and save the
 * result as a small image file for upload to the device. The choose-picture click runs
 * pickPicture, and the crop result arrives in takeSuccess, where showPicture switches to the
 * editing panel. Tapping the text opens a bottom input dialog, and theme taps swap the text
 * background. Save renders contentLayout to a bitmap, scales it to the device resolution,
 * compresses it to a file and uploads it. The view callbacks showTimePicker, showTimeSlot and
 * showSaveSuccess switch between the empty picker state, a read-only display of an existing image
 * from a URL, and enabling the delete icon.
 */
package com.lanlerio.aqsh.ui.fun.screensaver.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.lanlerio.aqsh.event.SimpleTextWatcher;
import com.lanlerio.aqsh.module.feature.pb.action.PbPicPresenter;
import com.lanlerio.aqsh.sleeptimeslot.view.SleepTimeSlotView;
import com.lanlerio.aqsh.ui.common.core.BaseTakePhotoActivity;
import com.lanlerio.aqsh.ui.common.dialog.PromptDialogBuilder;
import com.lanlerio.aqsh.ui.fun.screensaver.adapter.PbThemeAdapter;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.aqsh.utils.image.ImageCompressor;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片制作页面
 */
@Router(value = {"set/pb"})
public class SetPbActivity extends BaseTakePhotoActivity<PbPicPresenter> implements SleepTimeSlotView, View.OnClickListener {
    private ImageView pbImage;
    private TextView contentText;

    private View addPicLayout;
    private View contentLayout;
    private View timeLayout;
    private View themeLayout;


    private TextView changeText;
    private TextView tipText;
    private ImageView deleteIcon;
    private PbThemeAdapter themeAdapter;

    /**
     * 输入框对话框
     */
    private Dialog dialog;

    private View editView;

    // True until the first picture is shown, so the tip toast appears once per activity instance.
    private boolean firstTipShown = true;
    // Indexed by the theme position read from the adapter's tag. It has five entries, matching the
    // adapter's five thumbnails.
    private int[] themeBackgrounds = new int[]{R.drawable.icon_pb_theme_bg1, R.drawable.icon_pb_theme_bg2, R.drawable.icon_pb_theme_bg3, R.drawable.icon_pb_theme_bg4, R.drawable.icon_pb_theme_bg5};
    private int[] interestBackgrounds = new int[]{R.drawable.bg_interest_bg1, R.drawable.bg_interest_bg2, R.drawable.bg_interest_bg3, R.drawable.bg_interest_bg4, R.drawable.bg_interest_bg5};

    @Override
    protected void initViews() {
        super.initViews();
        // The title string is formatted with the current device's nickname.
        setTitleBarTitle(String.format(Locale.getDefault(), getString(R.string.title_pb), getApp().getDevice().nickname));
        
        // The title bar's right icon serves as the delete button. Its click listener is attached
        // only in showSaveSuccess.
        deleteIcon = (ImageView) findViewById(R.id.title_right_iv);
        deleteIcon.setImageResource(R.drawable.icon_del_pb);
        findViewById(R.id.ll_choose_pic).setOnClickListener(this);
        addPicLayout = findViewById(R.id.rl_add_pb);
        contentLayout = findViewById(R.id.rl_pb_content);
        pbImage = (ImageView) findViewById(R.id.iv_pb);
        findViewById(R.id.tv_pb_save).setOnClickListener(this);


        timeLayout = (View) findViewById(R.id.ll_pb_time);

        //主题
        RecyclerView rvTheme = (RecyclerView) findViewById(R.id.rv_pb_theme);
        rvTheme.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        List<String> themes = new ArrayList<>();
        // Five empty strings only set the item count, since the adapter ignores their content.
        for (int i = 0; i < 5; i++) {
            themes.add("");
        }
        themeAdapter = new PbThemeAdapter(getContext(), themes, this);
        rvTheme.setAdapter(themeAdapter);

        contentText = (TextView) findViewById(R.id.tv_content);
        contentText.setOnClickListener(this);

        // If the asset font can't be loaded, the exception is printed and the default typeface
        // stays.
        try {
            Typeface mtypeface = Typeface.createFromAsset(getAssets(), "fonts/站酷快乐体2016修订版.ttf");
            contentText.setTypeface(mtypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        themeLayout = (View) findViewById(R.id.ll_choose_theme);
        tipText = (TextView) findViewById(R.id.tv_tip_choose_pic);
        changeText = (TextView) findViewById(R.id.tv_change_pb);

        findViewById(R.id.tv_pb_save).setOnClickListener(this);
    }

    @Override
    public void showTimePicker() {
        //展示选择图片界面
        deleteIcon.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        changeText.setVisibility(View.GONE);

        addPicLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);


    }

    @Override
    public PbPicPresenter getAction() {
        return new PbPicPresenter(this);
    }

    @Override
    public void showTimeSlot(String url) {
        tipText.setVisibility(View.GONE);
        changeText.setVisibility(View.VISIBLE);

        //回显图片
        addPicLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.INVISIBLE);

        GlideImageLoader.loadUserAvatar(this, url, getApp().getCurrentUser(), pbImage);
        themeLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showSaveSuccess() {
        deleteIcon.setVisibility(View.VISIBLE);
        deleteIcon.setOnClickListener(this);
    }

    private void pickPicture() {
        // Builds <app dir>/<device did>/<current millis>.jpg as the crop output, so each pick
        // writes a new file under the device's folder.
        String path = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s%4$s",
                StorageUtils.getAppDirectory(getContext(), "DEVICE_HEADIMG_DIR_KEY"), getApp().getDevice().did, System.currentTimeMillis(), ".jpg");
        File file = new File(path);
        // The parent folder must exist before the crop result can be written. A failed mkdirs is
        // not logged.
        if (!file.getParentFile().exists()) {
            // 目录不存在
            if (file.getParentFile().mkdirs()) {
                LogHelper.print("-----------文件夹创建成功------------");
            }
        }

        Uri imageUri = Uri.fromFile(file);

        // Compression and picker options are applied before every pick, since the same takePhoto
        // instance is reused.
        configureCompress(takePhoto);
        configureOptions(takePhoto);
        takePhoto.onPickFromDocumentsWithCrop(imageUri, createCropOptions());
    }

    @Override
    protected void configureCompress(TakePhoto takePhoto) {
        // Caps the result with a size limit of 20480 and a 132-pixel limit, and keeps the raw file
        // alongside the compressed one.
        CompressConfig compressConfig = new CompressConfig.Builder()
                .setMaxSize(20480)
                .setMaxPixel(132)
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    @Override
    protected void configureOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        //是否使用自带的相册
        boolean isWithOwnGallery = false;
        // false makes the library use the system picker instead of its own gallery.
        builder.setWithOwnGallery(isWithOwnGallery);
        takePhoto.setTakePhotoOptions(builder.create());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_choose_pic) {
            //选择图片
            pickPicture();
        } else if (v.getId() == R.id.tv_pb_save) {
            //保存
            savePicture();
        } else if (v.getId() == R.id.iv_pb_theme) {
            // The tag is the thumbnail position set by PbThemeAdapter. Out-of-range taps are
            // ignored, and so are taps on the theme already selected.
            int index = (int) v.getTag();
            if (index < 0 || index > themeBackgrounds.length - 1) {
                return;
            }
            if (index == themeAdapter.getSelectedIndex()) {
                return;
            }
            // For example, tapping index 2 sets the third background with white text and moves the
            // highlight to thumbnail 2. Only index 0 uses black text.
            contentText.setBackgroundResource(themeBackgrounds[index]);
            if (index == 0) {
                contentText.setTextColor(Color.BLACK);
            } else {
                contentText.setTextColor(Color.WHITE);
            }

            themeAdapter.setSelectedIndex(index);
            themeAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.tv_content) {
            //内容
            showEditDialog();

        } else if (v.getId() == R.id.title_right_iv) {
            //删除
            new PromptDialogBuilder(getContext()).build().setInput(getString(R.string.title_del_pb)).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new PromptDialogBuilder.InputCallback() {
                @Override
                public void onInput(String inputString) {
                    if (mAction != null) {
                        mAction.deletePbPic();
                    }
                }
            }, true).show();
        }
    }

    private void savePicture() {
        // The time row is hidden before the snapshot and is not restored afterwards.
        timeLayout.setVisibility(View.GONE);
        // The drawing cache has to be enabled and built before getDrawingCache returns the
        // rendered panel.
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.buildDrawingCache();
        Bitmap bitmap = null;
        try {
            // A copy is taken because the cache is released when it is disabled at the end. A null
            // cache makes createBitmap throw, which is caught, and that leads to the failure toast
            // below.
            bitmap = Bitmap.createBitmap(contentLayout.getDrawingCache()); // 使用getDrawingCache方法获得bitmap图像
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            LogHelper.info("压缩前图片宽高,width = " + bitmap.getWidth() + ",height = " + bitmap.getHeight());
            String RS = getApp().getDevice().RS;//获取屏幕分辨率
            int maxWidth = 128;
            int maxHeight = 128;
            // RS is read as two 3-digit numbers: "240240" gives 240 by 240. Any other length keeps
            // 128 by 128. If only the height part fails to parse, the parsed width is kept with a
            // height of 128.
            if (RS != null && RS.length() == 6) {
                try {
                    maxWidth = Integer.valueOf(RS.substring(0, 3));
                    maxHeight = Integer.valueOf(RS.substring(3, 6));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // ThumbnailUtils scales and centre-crops to exactly maxWidth by maxHeight, so the
            // output always matches the device size.
            Bitmap cylinder = ThumbnailUtils.extractThumbnail(bitmap, maxWidth, maxHeight);
            LogHelper.info("压缩后图片宽高,width = " + cylinder.getWidth() + ",height = " + cylinder.getHeight());
            // The file goes under external DCIM/Camera/<package>/<millis>.gif. It is uploaded only
            // when the compressor returned a file that exists.
            File file = ImageCompressor.compressBitmapToFile(cylinder, 8, maxWidth, maxHeight, Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + getContext().getPackageName() + "/" + System.currentTimeMillis() + ".gif");
            if (mAction != null && file != null && file.exists()) {
                mAction.uploadPbPic(file);
            }
        } else {
            LogHelper.print("bitmap=" + bitmap);
            showShortToast(R.string.pb_save_fail);

        }

        // The cache is released on both the success path and the failure path.
        contentLayout.setDrawingCacheEnabled(false);
    }


    private void showEditDialog() {
        // The view is inflated once and reused, so typed text survives between openings and the
        // text watcher is added only once.
        if (editView == null) {
            editView = LayoutInflater.from(this).inflate(R.layout.dialog_pb_content, null);
            final TextView countText = (TextView) editView.findViewById(R.id.tv_count_pb_content);
            final TextView ensureText = (TextView) editView.findViewById(R.id.tv_ensure_pb_content);
            final EditText editText = (EditText) editView.findViewById(R.id.et_pb_content);

            int count = editText.getText().toString().length();
            countText.setText(count + "/30");
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
//                    截去空格
                    String content = s.toString().trim();
                    // The counter shows the raw length, but the confirm button checks the trimmed
                    // length. "  hi  " shows 6/30 and is accepted, while "   " shows 3/30 and is
                    // rejected.
                    int count = s.length();
                    countText.setText(count + "/30");
                    if (content.length() > 0 && content.length() <= 30) {
                        ensureText.setEnabled(true);
                    } else {
                        ensureText.setEnabled(false);
                    }
                }
            });
        }

        showEditView(editView);
    }

    /**
     * 打开输入框
     *
     * @param view
     */
    private void showEditView(final View view) {
        // The dialog is created once. Each call re-sets its show and confirm listeners, replacing
        // the previous ones.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        }
        final EditText editText = (EditText) view.findViewById(R.id.et_pb_content);


        final TextView ensureView = (TextView) view.findViewById(R.id.tv_ensure_pb_content);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (editText != null) {
                    toggleKeyboard(editText);
                    // When the dialog appears, the keyboard is toggled and the cursor moves to the
                    // end of the existing text.
                    editText.setSelection(editText.getText().toString().length());//将光标置入到文字之后
                }
            }
        });


        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭Dialog,输入并返回内容
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The raw, untrimmed text is copied into the overlay, and then the keyboard is
                // hidden using the button's window token.
                contentText.setText(editText.getText().toString());
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });


        showBottomDialog(dialog, view);
    }


    public void toggleKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the keyboard's current state rather than forcing it open, so it only shows when
        // the keyboard was hidden before the dialog opened.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//显示或者隐藏输入法
    }


    /**
     * Dialog 出现在底部的样式
     *
     * @param dialog  Dialog
     * @param content 视图界面
     */
    private void showBottomDialog(Dialog dialog, View content) {
        // The content view is set on every call. The window is pinned to the bottom, made full
        // width and given zero offsets before it is shown.
        dialog.setContentView(content);
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        window.setAttributes(layoutParams);
        dialog.show();
    }


    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        LogHelper.info("takeSuccess");
        if (result != null) {
            // The preview uses the image's original path, not its compressed path.
            String path = result.getImage().getOriginalPath();
            LogHelper.info("path = " + path);
            showPicture(path);
        }
    }

    private void showPicture(String path) {
        // Switches to the editing state: the image panel, theme picker and text are shown, and the
        // change text is hidden. The error-square drawable covers both loading and failure.
        addPicLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        themeLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        changeText.setVisibility(View.GONE);
        GlideImageLoader.loadImage(getContext(), path, pbImage, null, R.drawable.icon_error_square, R.drawable.icon_error_square);
        if (firstTipShown) {
            showShortToast(R.string.tip3_pb);
            firstTipShown = false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_pb;
    }
}
