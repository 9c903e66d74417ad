/*
 * Screen that lists Photo records in a three-column grid, with pull-to-refresh, a detail dialog,
 * and deletion either by long press or in a multi-select mode. The presenter from getAction fills
 * the photos list through showPhotos and showPhoto, and the adapter renders that same list object,
 * so every change here is followed by a notify call. A header button toggles between normal and
 * select modes; in select mode the adapter reports checks into selectedPhotos, and the delete
 * button removes them after confirmation. Deletion removes the file and saves the record with a
 * new status on an IO thread, then drops it from the list on the main thread.
 */
package com.lanlerio.aqsh.ui.fun.photowall.view.impl;

import android.Manifest;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.dao.PhotoDao;
import com.lanlerio.aqsh.data.entity.Photo;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.module.feature.photo.view.PhotoView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.photowall.action.PhotoWallContract;
import com.lanlerio.aqsh.ui.fun.photowall.action.PhotoWallPresenter;
import com.lanlerio.aqsh.ui.fun.photowall.view.adapter.PhotoWallAdapter;
import com.lanlerio.aqsh.ui.fun.photowall.view.fragment.DetailFragment;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@RuntimePermissions
@Router("device/removeCamera")
public class PhotoWallActivity extends BaseActivity<PhotoWallContract> implements PhotoView,
        PhotoWallAdapter.ItemActionListener, DetailFragment.DetailNavigator, View.OnClickListener {

    SwipeRefreshLayout refreshLayout;

    /**
     * Handed to the base class through getSubmitButton.
     */
    Button captureButton;

    /**
     * Handed to the base class through getContentView.
     */
    View slideView;

    TextView deleteView;

    TextView rightView;

    View takePhotoView;

    private PhotoWallAdapter adapter;

    private RecyclerView recyclerView;

    private View emptyView;

    /**
     * Normal mode shows the capture view, hides delete, labels the right button edit and hides it
     * when there are no photos to edit; select mode does the reverse and labels it finish. It uses
     * views from initViews and the adapter, so both must already be set.
     */
    private void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_NORMAL:
                takePhotoView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
                rightView.setText(R.string.edit1);
                if (!photos.isEmpty()){
                    rightView.setVisibility(View.VISIBLE);
                }else{
                    rightView.setVisibility(View.GONE);
                }

                selectedPhotos.clear();

                // Turning adapter selection off also clears its checked set, so both selections
                // empty together.
                adapter.setSelectionMode(false);
                break;
            case MODE_SELECT:
                takePhotoView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
                rightView.setText(R.string.finish);
                // selectedPhotos is not cleared here; coming from normal mode it is already empty.
                adapter.setSelectionMode(true);
                break;
        }
    }

    /**
     * Filled by onItemChecked in the order photos were checked.
     */
    private List<Photo> selectedPhotos = new ArrayList<>();

    /**
     * Read by the header button to decide which way to toggle.
     */
    private int mode = MODE_NORMAL;

    private final static int MODE_NORMAL = 0x00;
    private final static int MODE_SELECT = 0x01;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_wall_delete:
                // The confirmation text receives the selected count as its format argument.
                SgAlertDialog.newInstance(getString(R.string.photo_wall_sure_delete_photo,
                        selectedPhotos.size()),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int size = selectedPhotos.size();
                        Photo photo;
                        // Each call starts its own background delete that removes the photo from
                        // the list when it finishes; the index passed is only logged.
                        for (int i = 0; i < size; i++) {
                            photo = selectedPhotos.get(i);
                            deletePhoto(i, photo);
                        }

                        // Normal mode, which clears selectedPhotos, is restored 300 ms after the
                        // deletes have been started; the loop has already read the list by then.
                        deleteView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setMode(MODE_NORMAL);
                            }
                        }, 300);
                    }
                }).show(getSupportFragmentManager(), "");
                break;
            case R.id.tv_right:
                if (mode == MODE_NORMAL) {
                    setMode(MODE_SELECT);
                } else {
                    setMode(MODE_NORMAL);
                }
        }
    }

    /**
     * 初始化recyclerView
     */
    private void initRecyclerView() {
        adapter = new PhotoWallAdapter(this, photos);
        recyclerView = findViewById(R.id.photo_wall_recycler_view);
        // Three equal columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every cell gets the same margin on all sides, so the gap between neighbours is
                // twice the edge gap; a horizontal margin of 4 px gives 4 px at the screen edge
                // and 8 px between columns.
                outRect.top = getResources().getDimensionPixelOffset(R.dimen
                        .photo_wall_margin_vertical);
                outRect.bottom = getResources().getDimensionPixelOffset(R.dimen
                        .photo_wall_margin_vertical);
                outRect.left = getResources().getDimensionPixelOffset(R.dimen
                        .photo_wall_margin_horizontal);
                outRect.right = getResources().getDimensionPixelOffset(R.dimen
                        .photo_wall_margin_horizontal);
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        // The list starts empty, so this first setMode also hides the edit button.
        setMode(MODE_NORMAL);
    }

    /**
     * Shows the no-photo text only while the list is empty; called after each fill.
     */
    private void updateEmptyView() {
        if (photos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 删除一张照片
     */
    private void deletePhoto(final int position, final Photo photo) {
        LogHelper.print("----------删除操作---------position = " + position);
        if (photo != null) {
            showLoadingDialog();
            // File deletion and the database save run on an IO thread; closing the dialog and
            // changing the list happen on the main thread, where the adapter's list is touched.
            Subscription subscription = Observable.just(photo)
                    .map(new Func1<Photo, Photo>() {
                        @Override
                        public Photo call(Photo photo) {
                            try {
                                File temp = new File(photo.getLocalPath());
                                if (temp.exists()) {
                                    // The result of delete is ignored, so a file that fails to
                                    // delete still has its record updated.
                                    temp.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The record is given status 2 and saved back through PhotoDao.
                            photo.setStatus((byte) 2);

                            new PhotoDao().savePhoto(photo);

                            return photo;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<Photo>() {
                        @Override
                        public void onNext(Photo photo) {
                            super.onNext(photo);
                            closeDialog();
                            // The index is found by equality when the delete finishes, because
                            // earlier deletes may have shifted positions, and it is read before
                            // removal so notifyItemRemoved targets the right cell.
                            int index = photos.indexOf(photo);
                            photos.remove(photo);
                            adapter.notifyItemRemoved(index);

                        }
                    });

            // Registered with the presenter under the photo id.
            mAction.registerSubscription(String.valueOf(photo.getPhotoId()), subscription);
        }
    }


    /**
     * Any non-null response counts as sent; its content is not inspected.
     */
    @Override
    public void showCommandResult(BaseCmdResponse response) {
        if (response != null) {
            showShortToast(R.string.send_successfully);
        }
    }

    /**
     * The same object the adapter renders; kept newest first whenever showPhoto sorts it.
     */
    private final ArrayList<Photo> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarTitle(R.string.relimages);
        initRecyclerView();
        // Android 13 and later ask for the media permission set; older versions ask for external
        // storage read and write.
        if (AppHelper.isAndroid13Plus()){
            PhotoWallActivityPermissions.requestMediaPermissions(PhotoWallActivity.this);
        }else{
            PhotoWallActivityPermissions.requestStoragePermissions(PhotoWallActivity.this);
        }
    }

    @Override
    public PhotoWallContract getAction() {
        return new PhotoWallPresenter(this);
    }

    @Override
    public void showPhotos(List<Photo> items) {
        // Items go to the front in the order given; unlike showPhoto, no sort is applied here.
        photos.addAll(0, items);
        adapter.notifyDataSetChanged();
        updateEmptyView();

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // Returns to normal mode, clearing any selection, since positions have changed.
        setMode(MODE_NORMAL);
    }

    @Override
    public void showEmptyState() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        updateEmptyView();
    }

    @Override
    protected void onDestroy() {
        GlideImageLoader.clearGlideMemory(getContext());
        super.onDestroy();
    }

    @Override
    public void showPhoto(Photo item) {
        photos.add(0, item);
        //按照时间降序排序
        Collections.sort(photos, new Comparator<Photo>() {
            @Override
            public int compare(Photo o1, Photo o2) {
                // Negating the ascending comparison puts the newest first: if compareDateStrings
                // returns 1 because o1 is later, this returns -1 and o1 sorts ahead.
                return -DateUtils2.compareDateStrings("yyyy-MM-dd HH:mm:ss",
                        o1.getCreateTime(), o2.getCreateTime());
            }
        });
        adapter.notifyDataSetChanged();
        updateEmptyView();
        setMode(MODE_NORMAL);
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Created on the first tap and reused afterwards; later taps only swap its photo.
     */
    private DetailFragment detailFragment;

    @Override
    public void onItemClick(int position) {
        // Rejects NO_POSITION (-1) from a holder no longer bound, and any index past the end of
        // the list.
        if (position >= 0 && position < photos.size()) {
            if (null == detailFragment) {
                detailFragment = DetailFragment.newInstance(position, photos.get(position));
                detailFragment.setNavigator(this);
            } else {
                detailFragment.setPhoto(position, photos.get(position));
            }

            // Shown only when not already attached, so a second tap while it is open just updates
            // the content.
            if (!detailFragment.isAdded()) {
                detailFragment.show(getSupportFragmentManager(), "PhotoWallActivity");
            }
        }

    }

    @Override
    public void onNext2(int position) {
        if (detailFragment != null) {
            if (photos.size() > 0) {
                // Adds one and wraps: with 5 photos, position 4 gives (4+1+5)%5 = 0, the first
                // photo.
                position = (position + 1 + photos.size()) % photos.size();
                detailFragment.setPhoto(position, photos.get(position));
            }
        }
    }


    @Override
    public void onPrevious(int position) {
        if (detailFragment != null) {
            if (photos.size() > 0) {
                // Adding the size before the modulo keeps the dividend non-negative, since Java's
                // % keeps the sign: position 0 with 5 photos gives (0-1+5)%5 = 4, the last photo.
                position = (position - 1 + photos.size()) % photos.size();
                detailFragment.setPhoto(position, photos.get(position));
            }
        }
    }

    @Override
    public void onItemChecked(Photo photo, boolean isChecked) {

        // Mirrors the adapter's checked set; the contains checks keep at most one entry per photo,
        // compared by equals.
        if (isChecked) {
            if (!selectedPhotos.contains(photo)) {
                selectedPhotos.add(photo);
            } else {
                LogHelper.debug("AlexRowe 等待删除列表已存在此条目");
            }
        } else {
            if (selectedPhotos.contains(photo)) {
                selectedPhotos.remove(photo);
            } else {
                LogHelper.debug("AlexRowe 等待删除列表不存在此条目");
            }
        }
    }

    @Override
    public void onItemLongClick(View v, final PhotoWallAdapter.PhotoWallHolder holder, final int position) {
        // Ignores positions that no longer match the list, such as -1 for a cell that was just
        // removed.
        if (position < 0 || position >= photos.size()) {
            return;
        }

        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflated with no parent and measured without constraints so its size is known before
        // showing, which the placement below needs.
        final View view = LayoutInflater.from(this).inflate(R.layout.view_delete, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popupWindow.setContentView(view);

        view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is re-read from the holder at tap time, because deletes finishing
                // while the popup is open may shift it.
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < photos.size()) {
                    deletePhoto(index, photos.get(index));
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                recyclerView.requestDisallowInterceptTouchEvent(false);
            }
        });

        // Stops the list from intercepting touches while the popup is up; the dismiss listener
        // above undoes this.
        recyclerView.requestDisallowInterceptTouchEvent(true);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Centres the popup over the pressed cell with its bottom at the cell's top edge: a cell
        // at x=100 and 200 wide with an 80-wide popup gives x = 100+100-40 = 160.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
                location[0] + v.getWidth() / 2 - view.getMeasuredWidth() / 2,
                location[1] - view.getMeasuredHeight());

    }

    @Override
    public Button getSubmitButton() {
        return captureButton;
    }

    /**
     * Looks up the views and wires the right header and delete buttons to onClick; setMode and the
     * adapter depend on these fields.
     */
    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = findViewById(R.id.photo_wall_refresh_layout);

        captureButton = findViewById(R.id.photo_wall_btn_capture);

        slideView = findViewById(R.id.btn_slide);

        deleteView = findViewById(R.id.photo_wall_delete);

        rightView = findViewById(R.id.tv_right);

        takePhotoView = findViewById(R.id.photo_wall_take_photo);

        rightView.setOnClickListener(this);

        deleteView.setOnClickListener(this);

        emptyView = findViewById(R.id.tv_no_photo);
    }

    @Override
    public View getContentView() {
        return slideView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_photo_wall;
    }

    /**
     * The body is empty: the generated helper calls it once the permissions are granted, and the
     * screen needs nothing more.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void requestPermission() {

    }

    @NeedsPermission({Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    public void requestMediaPermission() {

    }

    /**
     * Goes straight on to the system prompt without showing a rationale.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showRationaleForRecord(PermissionRequest request) {
        request.proceed();
    }

    @OnShowRationale({Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    void showRationaleForImages(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Denial only shows a toast; the screen stays open.
     */
    @OnPermissionDenied({Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
    void onMediaPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onReadStoragePermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }


}
