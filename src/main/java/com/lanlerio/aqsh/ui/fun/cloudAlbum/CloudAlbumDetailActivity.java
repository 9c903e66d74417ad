/*
 * Pages through the album entries handed over by CloudAlbumAdapter, starting at the tapped
 * position, showing each as a zoomable image decoded from its Base64 path. The title bar's right
 * button toggles an edit mode that reveals a bottom bar with a save button, which writes the
 * current page's image into the public DCIM folder and asks the media scanner to index it. Tapping
 * an image toggles full screen, which hides the title bar and forces edit mode off; back also
 * leaves edit mode before it closes the screen.
 */
package com.lanlerio.aqsh.ui.fun.cloudAlbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mzule.activityrouter.annotation.Router;
import com.polites.android.GestureImageView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.CloudAlbumResponse;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.List;

@Router("cloud_album_detail")
public class CloudAlbumDetailActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    /**
     * Read from the AlbumDataBinder in the extras; the pager takes its page count and images from
     * it.
     */
    List<CloudAlbumResponse.DataEntity> dataList;
    int initialPosition;
    TextView editButton;
    View bottomBar;
    TextView saveButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coud_album_detail;
    }

    /**
     * 把当前图片保存到本地相册
     */
    private void saveImageToAlbum() {
        // Saves whichever page is showing, using the pager's current index into dataList.
        byte[] bitmapByte = Base64.decode( dataList.get(viewPager.getCurrentItem()).path, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
        // The current milliseconds make the name, and the leading slash joins it to the folder
        // path, so a folder path plus /12345.jpg gives the full file path used for both the write
        // and the scan.
        String fileName = "/" + System.currentTimeMillis() + ".jpg";
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            LogHelper.info("---------保存到本地相册路径为空，保存失败---------");
            return;
        } else {
            StorageUtils.saveBitmap(bitmap, path, fileName);
        }
        //通知相册更新
        Uri uri = Uri.fromFile(new File(path + fileName));
        // The scan targets the single file just written.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri ));

        //提示保存成功
        ToastUtils.obtain().setMessage(getString(R.string.remote_camera_save_file_format, path)).show();
    }

    @Override
    protected void initViews() {
        super.initViews();
        editButton = findViewById(R.id.tv_right);
        rootView = findViewById(R.id.root);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        Bundle bundle = getIntent().getExtras();
        // PARAM and PARAM2 are the keys CloudAlbumAdapter writes: the wrapped list and the adapter
        // position of the tapped cell.
        dataList = ((AlbumDataBinder)bundle.getBinder("PARAM")).getData();
        initialPosition = bundle.getInt("PARAM2", 0);

        editButton.setVisibility(View.VISIBLE);
        editButton.setText(R.string.edit1);
        editButton.setOnClickListener(this);

        bottomBar = findViewById(R.id.ll);
        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        // Pages are built on demand and removed when the pager drops them; each page view is its
        // own key object, which isViewFromObject compares by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                GestureImageView imageView = new GestureImageView(CloudAlbumDetailActivity.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                byte[] bitmapByte = Base64.decode( dataList.get(position).path, Base64.DEFAULT);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips between full screen and the normal layout.
                        setFullScreen(!fullScreen);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Set after the adapter is attached so the index refers to existing pages.
        viewPager.setCurrentItem(initialPosition);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only closes the bottom bar and restores the title bar's back button.
        if (editMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right: {
                if (!editMode) {
                    setEditMode(true);
                } else {
                    setEditMode(false);
                }
            }
            break;
            case R.id.tv_save: {

                saveImageToAlbum();
                setEditMode(false);
            }
            break;
        }
    }
    boolean editMode;
    /**
     * Keeps the title button text, bottom bar and back arrow in step with the flag; mBtnBack is
     * hidden while editing, so cancel on the right button or the back key are the ways out.
     */
    void  setEditMode(boolean isEdit) {
        if (isEdit) {
            editButton.setText(R.string.cancel);
            bottomBar.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.GONE);
        } else {
            editButton.setText(R.string.edit1);
            bottomBar.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.VISIBLE);
        }
        editMode = isEdit;
    }

    View rootView;
    boolean fullScreen;
    void  setFullScreen(boolean full) {
        if (full) {
            rootView.setBackgroundResource(R.color.black);
            findViewById(R.id.title_bar).setVisibility(View.GONE);
            // With the title bar hidden the edit button cannot be reached, so edit mode is dropped
            // to hide the bottom bar too.
            setEditMode(false);
        } else {
            rootView.setBackgroundResource(R.color.background);
            findViewById(R.id.title_bar).setVisibility(View.VISIBLE);

        }
        fullScreen = full;
    }
}
