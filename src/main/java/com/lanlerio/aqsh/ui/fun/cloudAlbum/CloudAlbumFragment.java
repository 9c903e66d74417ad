/*
 * Shows the current device's cloud album as a three-column grid with pull-to-refresh and
 * load-more, and lets the user pick images to save into the public DCIM folder. Loads go through
 * CloudAlbumPresenter, which answers in onDataLoaded: a null lastId replaces the list, and a
 * non-null one appends a page. Edit mode is split between the adapter, which shows checkboxes and
 * tracks selectedItems, and setEditMode here, which drives the title button, bottom bar and save
 * button; callers switch both together. The host activity reads hasData and calls
 * handleBackPressed to decide its button and back handling.
 */
package com.lanlerio.aqsh.ui.fun.cloudAlbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.CloudAlbumResponse;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudAlbumFragment extends BaseFragment<CloudAlbumPresenter>  implements CloudAlbumView, View.OnClickListener,
OnRefreshListener, CloudAlbumAdapter.ItemCheckListener, OnLoadMoreListener{

    RecyclerView recyclerView;
    CloudAlbumAdapter adapter;
    View bottomBar;
    private SwipeToLoadLayout swipeLayout;
    TextView saveButton;
    TextView editButton;
    TextView noDataText;
    ImageView noDataImage;
    TextView loadMoreText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coud_album;
    }
    /**
     * The list the fragment fills before refreshing the adapter; its last entry's id is the cursor
     * for the next page.
     */
    List<CloudAlbumResponse.DataEntity> dataList = new ArrayList<>();

    @Override
    public void onDataLoaded(Integer lastId, List<CloudAlbumResponse.DataEntity> data) {
        // Closes the dialog that onViewCreated opened; this also runs for refreshes and later
        // pages.
        closeDialog();
        // A null lastId marks a first page from onViewCreated or pull-to-refresh, so old entries
        // are dropped before the new ones go in.
        if (lastId == null) {
            dataList.clear();
            // An empty or failed first page shows the empty state, clears hasData and turns
            // load-more off, since there is no last id to page from.
            if (data == null || data.size() == 0) {
                noDataImage.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.VISIBLE);
                hasData = false;
                //暂无数据时 取消编辑模式
                setEditMode(false);
                swipeLayout.setLoadMoreEnabled(false);
                loadMoreText.setVisibility(View.GONE);
            } else {
                noDataImage.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                hasData = true;
                dataList.addAll(data);
                swipeLayout.setLoadMoreEnabled(true);
                loadMoreText.setVisibility(View.VISIBLE);
                loadMoreText.setText(R.string.cloud_album_load_more);
            }
            //页面可见且有数据时显示编辑按钮
            if (getUserVisibleHint() && hasData) {
                editButton.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            swipeLayout.setRefreshing(false);
        } else {
            // Non-empty pages are appended; an empty one, such as a request after the last entry,
            // keeps the list and switches the footer to the no-more text.
            if (data == null || data.size() == 0) {
                showShortToast(R.string.cloud_album_no_more);
                loadMoreText.setText(R.string.cloud_album_no_more);
            } else {
                dataList.addAll(data);
                adapter.notifyDataSetChanged();
            }
            // Ends the load-more spinner whichever way the page turned out.
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onItemChecked(CloudAlbumResponse.DataEntity entity, boolean checked) {
        //判断是否可以保存图片
        if (adapter.selectedItems.size() > 0 ) {
            // Strong green means enabled; the pale green set below and in setEditMode means
            // nothing is selected.
            saveButton.setTextColor(Color.parseColor("#2DC786"));
            saveButton.setEnabled(true);
        } else {
            saveButton.setTextColor(Color.parseColor("#81DEB7"));
            saveButton.setEnabled(false);
        }
    }

    @Override
    protected void initTitleBar(View rootView) {
       super.initTitleBar(rootView);
        // findRightTextView picks the host's button only under CloudAlbumActivity; the lookup
        // below then takes tv_right from whichever activity hosts the fragment.
        findRightTextView();
        editButton = getActivity().findViewById(R.id.tv_right);
        editButton.setText(R.string.edit1);
        editButton.setOnClickListener(this);
        hasData = false;
        swipeLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        // The fragment itself is the check listener, so every tick reaches onItemChecked.
        adapter = new CloudAlbumAdapter(R.layout.item_cloud_album, dataList, this);
        recyclerView.setAdapter(adapter);

        bottomBar = rootView.findViewById(R.id.ll);
        saveButton = rootView.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        noDataText = rootView.findViewById(R.id.tv_no_data);
        noDataImage = rootView.findViewById(R.id.iv_no_data);
        loadMoreText = rootView.findViewById(R.id.tv_tip_loadmore);
    }

    @Override
    public CloudAlbumPresenter getAction() {
        return new CloudAlbumPresenter(this);
    }

    public void findRightTextView() {
        if(getContext() instanceof CloudAlbumActivity) {
            editButton = ((CloudAlbumActivity)getContext()).getRightTextView();
        }
    }

    /**
     * Returns true when it used the back key to leave edit mode; the null check covers a call
     * before initTitleBar created the adapter.
     */
    public boolean  handleBackPressed() {
        if (adapter != null && adapter.isEditMode()) {
            adapter.setEditMode(false);
            setEditMode(false);
            return  true;
        }
        return false;
    }

   /**
    * Read by CloudAlbumAndPhotoWallActivity to decide whether the edit button may appear.
    */
   public boolean hasData;

    /**
     * Handles only the fragment's own views; the adapter's mode is set separately by callers.
     * Leaving edit mode empties the selection so the next session starts with nothing ticked.
     */
    void  setEditMode(boolean editMode) {
        if (editMode) {
            editButton.setText(R.string.cancel);
            bottomBar.setVisibility(View.VISIBLE);
            //修改保存按钮的颜色，没有选择图片之前，按钮颜色为淡绿色。
            saveButton.setTextColor(Color.parseColor("#81DEB7"));
            saveButton.setEnabled(false);
        } else {
            editButton.setText(R.string.edit1);
            bottomBar.setVisibility(View.GONE);
            adapter.selectedItems.clear();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save: {
                // Saved before edit mode is left, because leaving clears selectedItems.
                saveSelectedImages();
                //保存完图片后，退出编辑状态
                adapter.setEditMode(false);
                setEditMode(false);
            }
            break;
            case R.id.tv_right:
                if (!adapter.isEditMode()) {
                    adapter.setEditMode(true);
                    setEditMode(true);
                } else {
                    adapter.setEditMode(false);
                    setEditMode(false);
                }
                break;
        }
    }

    /**
     *  保存选中的图片到本地相册
     */
    private void saveSelectedImages() {
        String path = "";
        // Each selected entry is decoded and written under a name built from the current
        // milliseconds, and the media scanner is told about that one file.
        for (CloudAlbumResponse.DataEntity data : adapter.selectedItems) {

            byte[] bitmapByte = Base64.decode( data.path, Base64.DEFAULT);
            Bitmap  bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
            String fileName = "/" +   System.currentTimeMillis() + ".jpg";
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            if (TextUtils.isEmpty(path)) {
                LogHelper.info("---------保存到本地相册路径为空，保存失败---------");
                return;
            } else {
                StorageUtils.saveBitmap(bitmap, path, fileName);
                //通知相册更新
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path + fileName))));
            }
        }

        // The toast names the folder, which is the same DCIM path for every image.
        ToastUtils.obtain().setMessage(getString(R.string.remote_camera_save_file_format, path)).show();
    }



    @Override
    public void onLoadMore() {
        // Asks for entries after the last loaded one; onDataLoaded enables load-more after a first
        // page with entries and disables it after an empty one.
        action.loadAlbum(dataList.get(dataList.size() - 1).id);
    }

    @Override
    public void onRefresh() {
        // Null restarts from the first page, which onDataLoaded treats as a replacement.
        action.loadAlbum(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoadingDialog();
        action.loadAlbum(null);
    }


}
