/*
 * Shows saved photos in a three-column grid and lets the user view, page through and delete them.
 * initTitleBar binds the views, builds the grid and then asks for media permissions on Android 13
 * and later, or storage permissions before that. The presenter from getAction feeds photos in
 * through showPhotos and showPhoto. A tap opens one reused DetailFragment that pages through the
 * same list, and a long press or the edit mode leads to deletePhoto. The photos list backs the
 * grid, and every change to it is followed by an adapter notification. selectedPhotos gathers
 * checked items in edit mode and is cleared each time default mode is entered.
 */
package com.lanlerio.aqsh.ui.fun.photowall.view.impl;

import android.Manifest;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlerio.aqsh.data.entity.Photo;
import com.lanlerio.aqsh.data.dao.PhotoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.module.feature.photo.view.PhotoView;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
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
public class PhotoWallFragment extends BaseFragment<PhotoWallContract> implements PhotoView, PhotoWallAdapter.ItemActionListener, DetailFragment.DetailNavigator, View.OnClickListener {

    private static final int MODE_DEFAULT = 0;
    private static final int MODE_EDIT = 1;
    /**
     * Tells whether the grid is in plain viewing or checkbox selection. Only setMode changes it,
     * so the view visibility and the adapter's selection flag stay in step with it.
     */
    private int mode = MODE_DEFAULT;

    SwipeRefreshLayout refreshLayout;

    Button captureButton;
    View slideView;

    TextView deleteView;

    TextView rightTextView;
    View takePhotoView;

    /**
     * This list is final and is handed to the adapter once, so the code changes it in place and
     * never replaces it.
     */
    private final ArrayList<Photo> photos = new ArrayList<>();
    private RecyclerView recyclerView;
    private PhotoWallAdapter adapter;
    private DetailFragment detailFragment;
    /**
     * Holds the photos checked in edit mode, with no duplicates, which onItemChecked enforces. It
     * is the input to the batch delete.
     */
    private List<Photo> selectedPhotos = new ArrayList<>();
    /**
     * Recomputed only when setMode enters default mode, so it can lag behind the list between
     * calls.
     */
    public boolean hasPhotos = false;

    /**
     * PhotoWallFragmentPermissions calls this when the storage permissions are already held. Its
     * body is empty, so being granted triggers nothing further here.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void requestStoragePermission() {
    }

    @NeedsPermission({
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
    })
    public void requestMediaPermission() {
    }


    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);

        refreshLayout = view.findViewById(R.id.photo_wall_refresh_layout);
        captureButton = view.findViewById(R.id.photo_wall_btn_capture);
        slideView = view.findViewById(R.id.btn_slide);
        deleteView = view.findViewById(R.id.photo_wall_delete);
        // This view is looked up in the host activity, not in the fragment's layout, so the
        // activity must be attached and its title bar must contain this id.
        rightTextView = getActivity().findViewById(R.id.lib_tv_right);
        takePhotoView = view.findViewById(R.id.photo_wall_take_photo);
        rightTextView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.photo_wall_recycler_view);

        setupRecyclerView();

        // Android 13 and later split storage access into separate media permissions, so only one
        // of the two groups is requested, chosen by the running version.
        if (AppHelper.isAndroid13Plus()) {
            PhotoWallFragmentPermissions.requestMediaPermissions(this);
        } else {
            PhotoWallFragmentPermissions.requestStoragePermissions(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        GlideImageLoader.clearGlideMemory(getContext());
        super.onDestroyView();
    }

    /**
     * Sets up the grid and its spacing and then enters default mode. The adapter must be assigned
     * before setMode, because setMode calls adapter.setSelectionMode.
     */
    private void setupRecyclerView() {
        adapter = new PhotoWallAdapter(getContext(), photos);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Each cell gets the margin on all four sides, so two neighbouring cells are separated by
        // twice the margin. For example, a horizontal margin of 4px gives an 8px gap between
        // columns.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = getResources().getDimensionPixelOffset(R.dimen.photo_wall_margin_vertical);
                outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.photo_wall_margin_vertical);
                outRect.left = getResources().getDimensionPixelOffset(R.dimen.photo_wall_margin_horizontal);
                outRect.right = getResources().getDimensionPixelOffset(R.dimen.photo_wall_margin_horizontal);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        setMode(MODE_DEFAULT);
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onStoragePermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }

    /**
     * Skips any explanation and goes straight to the system dialog, so the rationale path behaves
     * like a plain request.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onStorageRationale(PermissionRequest request) {
        request.proceed();
    }


    @OnPermissionDenied({
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
    })
    void onMediaPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }

    @OnShowRationale({
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
    })
    void onMediaRationale(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Prepends the whole batch without sorting or checking for duplicates, so passing items that
     * are already shown lists them twice. Entering default mode afterwards also clears any
     * selection in progress.
     */
    @Override
    public void showPhotos(List<Photo> items) {
        photos.addAll(0, items);
        adapter.notifyDataSetChanged();

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        setMode(MODE_DEFAULT);
    }

    /**
     * Inserts one photo and re-sorts the whole list by the create-time string, parsed with the
     * pattern below.
     */
    @Override
    public void showPhoto(Photo photo) {
        photos.add(0, photo);

        // 默认按照时间顺序排序
        Collections.sort(photos, new Comparator<Photo>() {
            @Override
            public int compare(Photo o, Photo t1) {
                // The negation reverses the order that compareDateStrings gives, so the comparator
                // flips which of two photos comes first.
                return -DateUtils2.compareDateStrings("yyyy-MM-dd HH:mm:ss", o.getCreateTime(), t1.getCreateTime());
            }
        });
        adapter.notifyDataSetChanged();
        setMode(MODE_DEFAULT);
    }

    @Override
    public void showEmptyState() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only one DetailFragment is created. Later taps retarget it, and it is shown only if it is
     * not already added, which keeps the same dialog from being shown twice.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0 || position >= photos.size()) {
            return;
        }

        if (detailFragment == null) {
            detailFragment = DetailFragment.newInstance(position, photos.get(position));
            detailFragment.setNavigator(this);
        } else {
            detailFragment.setPhoto(position, photos.get(position));
        }

        if (!detailFragment.isAdded()) {
            detailFragment.show(getSupportFragmentManager(), "PhotoWallActivity");
        }
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Moves to the next photo and wraps past the end. With 5 photos, position 4 gives (4+1+5)%5 =
     * 0, the first photo. An empty list leaves the detail unchanged.
     */
    @Override
    public void onNext2(int position) {
        if (detailFragment == null) {
            return;
        }

        if (photos.size() > 0) {
            position = (position + 1 + photos.size()) % photos.size();
            detailFragment.setPhoto(position, photos.get(position));
        }
    }

    /**
     * Returns a new presenter on each call.
     */
    @Override
    public PhotoWallContract getAction() {
        return new PhotoWallPresenter(this);
    }

    @Override
    public View getContentView() {
        return slideView;
    }

    @Override
    public Button getSubmitButton() {
        return this.captureButton;
    }

    /**
     * Only a non-null response produces the success toast. A null response is ignored silently.
     */
    @Override
    public void showCommandResult(BaseCmdResponse cmdResponse) {
        if (cmdResponse != null) {
            showShortToast(R.string.send_successfully);
        }
    }

    /**
     * The title-bar text toggles between the two modes. The delete view asks for confirmation,
     * with the selected count in the message, before deleting the batch.
     */
    @Override
    public void onClick(View view) {
        int rId = view.getId();
        if (rId == R.id.lib_tv_right) {
            if (mode == MODE_DEFAULT) {
                setMode(MODE_EDIT);
            } else {
                setMode(MODE_DEFAULT);
            }
        }else if (rId == R.id.photo_wall_delete) {
            // With nothing selected the dialog still opens, and confirming runs no deletions and
            // leaves edit mode on.
            SgAlertDialog.newInstance(getString(R.string.photo_wall_sure_delete_photo, selectedPhotos.size()), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 批量删除
                    int len = selectedPhotos.size();
                    // The loop finishes before any result arrives, because results are delivered
                    // on the main thread after this handler returns. The last photo's result may
                    // not be the last to arrive, so the switch back to default mode can happen
                    // while other deletions are still running.
                    for (int i = 0; i < len; i++) {
                        Photo photo = selectedPhotos.get(i);
                        boolean isLast = i == (len - 1);
                        // Only the last one asks to return to default mode, and i is the index
                        // within the selection, used only in the log.
                        deletePhoto(i, photo, isLast);
                    }
                }
            }).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Default mode shows the capture entry, hides delete and clears the selection. Nothing in that
     * branch hides the title-bar text when the list is empty. Edit mode swaps the two views and
     * keeps any existing selection.
     */
    private void setMode(int mode) {
        this.mode = mode;

        switch (mode) {
            case MODE_DEFAULT:
                takePhotoView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
                rightTextView.setText(R.string.edit1);
                if (!photos.isEmpty()) {
                    hasPhotos = true;
                } else {
                    hasPhotos = false;
                }
                // The title-bar text belongs to the activity, so it is made visible only while
                // this fragment is visible to the user and has photos.
                if (getUserVisibleHint() && hasPhotos) {
                    rightTextView.setVisibility(View.VISIBLE);
                }
                selectedPhotos.clear();

                adapter.setSelectionMode(false);
                break;
            case MODE_EDIT:
                rightTextView.setText(R.string.finish);
                takePhotoView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
                adapter.setSelectionMode(true);
                break;
        }
    }

    /**
     * Shows a small delete popup centred above the pressed cell.
     */
    @Override
    public void onItemLongClick(View view, final PhotoWallAdapter.PhotoWallHolder holder, int position) {
        if (position < 0 || position >= photos.size()) {
            return;
        }
        Context ctx = getContext();

        final PopupWindow popupWindow = new PopupWindow(ctx);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView = LayoutInflater.from(ctx).inflate(R.layout.view_delete, null);
        // The content is measured before it is shown, so its size is known for placing the popup.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setContentView(contentView);
        contentView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read again from the holder when the button is clicked, because
                // deletions since the long press may have shifted the list. The position from the
                // long press is not used here.
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= photos.size()) {
                    return;
                }

                deletePhoto(position, photos.get(position), false);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                recyclerView.requestDisallowInterceptTouchEvent(false);
            }
        });

        // Stops parent views from taking over the touch gesture while the popup is open. The
        // dismiss listener releases this again.
        recyclerView.requestDisallowInterceptTouchEvent(true);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup is centred on the cell horizontally and its bottom edge sits on the cell's top
        // edge. For example, a cell at x=100 that is 200 wide, with an 80-wide popup, gives x =
        // 100+100-40 = 160.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - contentView.getMeasuredWidth() / 2, location[1] - contentView.getMeasuredHeight());
    }

    /**
     * The file and the database record are handled on the io thread, and the list is updated on
     * the main thread. Every removal is reported to the adapter, and isNotifyItemChanged also
     * returns to default mode. A null photo does nothing, not even the loading dialog.
     */
    private void deletePhoto(final int position, final Photo photo, final boolean isNotifyItemChanged) {
        LogHelper.print("----------删除操作---------position = " + position);
        if (photo != null) {
            showLoadingDialog();

            Subscription subscription = Observable.just(photo)
                    .map(new Func1<Photo, Photo>() {
                        @Override
                        public Photo call(Photo photo) {
                            // A failure to delete the file is only logged, and the database update
                            // still runs, so the record is marked even if the file stays on disk.
                            try {
                                File file = new File(photo.getLocalPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The record is kept and saved with status 2, not removed from the
                            // database.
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

                            // The index is read before removal so the adapter can be told exactly
                            // which row went away. If the photo is no longer in the list, the
                            // index is -1 and no notification is sent.
                            int index = photos.indexOf(photo);
                            photos.remove(photo);
                            if (index >= 0)
                                adapter.notifyItemRemoved(index);
                            if (isNotifyItemChanged)
                                setMode(MODE_DEFAULT);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (isNotifyItemChanged)
                                setMode(MODE_DEFAULT);
                        }
                    });

            // The subscription is registered with the presenter under the photo's id, so it can be
            // managed together with the presenter's other work.
            action.registerSubscription(String.valueOf(photo.getPhotoId()), subscription);
        }
    }

    /**
     * Moves to the previous photo and wraps. With 5 photos, position 0 gives (0-1+5)%5 = 4. Adding
     * the size first keeps the operand non-negative, since Java's % keeps the sign of a negative
     * left operand.
     */
    @Override
    public void onPrevious(int position) {
        if (detailFragment == null) {
            return;
        }

        if (photos.size() > 0) {
            position = (position - 1 + photos.size()) % photos.size();
            detailFragment.setPhoto(position, photos.get(position));
        }
    }

    /**
     * Checking a photo that is already selected, or unchecking one that is not, only writes a
     * debug log, so the selection never holds a photo twice.
     */
    @Override
    public void onItemChecked(Photo photo, boolean isChecked) {
        if (isChecked) { // 添加到待删除列表
            if (!selectedPhotos.contains(photo)) {
                selectedPhotos.add(photo);
            } else {
                LogHelper.debug("ZhangSan 等待删除列表已存在此条目");
            }
        } else {
            if (selectedPhotos.contains(photo)) {
                selectedPhotos.remove(photo);
            } else {
                LogHelper.debug("ZhangSan 等待删除列表不存在此条目");
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_photo_wall;
    }
}
