/*
 * Dialog fragment that shows one photo large, with its capture time, a reason line and buttons to
 * rotate it or step to the previous or next photo. It holds only a position and a Photo; stepping
 * is handed to a DetailNavigator, which computes the new index and pushes it back through
 * setPhoto. Content is drawn in onResume and, once resumed, on every setPhoto, so newInstance or
 * setPhoto may run before the views exist. Rotation is a running angle animated on the image and
 * reset to zero when the dialog is dismissed.
 */
package com.lanlerio.aqsh.ui.fun.photowall.view.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Photo;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.fragment.BaseDialogFragment;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

public class DetailFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Index of the shown photo in the host's list; it is passed back to the navigator so the host
     * can work out the neighbour.
     */
    private int position;
    private Photo photo;

    ImageView imageView;
    TextView timeView;
    TextView reasonView;

    /**
     * Cumulative angle in degrees that is never wrapped, so four right turns give 360, which looks
     * the same as 0.
     */
    private int rotation = 0;

    /**
     * Stores the photo and position as plain fields, not as fragment arguments.
     */
    public static DetailFragment newInstance(int position, Photo photo) {
        DetailFragment fragment = new DetailFragment();
        fragment.photo = photo;
        fragment.position = position;
        return fragment;
    }

    /**
     * Reads the views assigned in onCreateView, so it is only called from onResume or when
     * isResumed() holds.
     */
    private void updateContent() {
        if (photo != null) {
            // The time text is the label resource followed by the stored value re-rendered in the
            // date_time_format pattern.
            String time = getString(R.string.photo_wall_time) + DateUtils2.formatDatePatternWithContext(getString(R.string.date_time_format),
                    DateUtils2.parseDateStrict("yyyy-MM-dd HH:mm:ss",
                            photo.getCreateTime()), AQSHApplication.getInstance());
            timeView.setText(time);

            String reason = getString(R.string.photo_wall_reason);
            // Type 5 appends the photo_wall_title text; any other type appends self_upload.
            if (photo.getType() == 5) {
                reason = reason + getString(R.string.photo_wall_title);
            } else {
                reason = reason + getString(R.string.self_upload);
            }
            reasonView.setText(reason);

            // With an empty path the loader is skipped, so the image view keeps what it showed
            // before, for example the previous photo after stepping.
            if (!TextUtils.isEmpty(photo.getLocalPath())) {
                ImageLoader.getInstance().newBuilder(getContext())
                        .load(photo.getLocalPath())
                        .error(R.drawable.icon_error_square)
                        .placeholder(R.drawable.icon_error_square)
                        .into(imageView);
            }

        }
    }

    /**
     * Only reports the current position; the navigator picks the next photo and supplies it
     * through setPhoto.
     */
    public void callNext() {
        if (navigator != null) {
            navigator.onNext2(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_detail_btn_pre:
                callPrevious();
                break;
            case R.id.photo_detail_btn_next:
                callNext();
                break;
            case R.id.photo_detail_btn_rotate_left:
                rotateLeft();
                break;
            case R.id.photo_detail_btn_rotate_right:
                rotateRight();
                break;
        }
    }

    public void callPrevious() {
        if (navigator != null) {
            navigator.onPrevious(position);
        }
    }

    public void rotateLeft() {
        // Each tap moves the target by -90; two left taps from 0 animate to -180 over 500 ms each,
        // and a tap during a running animation retargets it from the current angle.
        rotation = rotation - 90;
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(imageView);
        animatorCompat.setDuration(500);
        animatorCompat.rotation(rotation);
        animatorCompat.start();
    }

    public void rotateRight() {
        rotation = rotation + 90;
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(imageView);
        animatorCompat.setDuration(500);
        animatorCompat.rotation(rotation);
        animatorCompat.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy restored after a configuration change has no photo, position or navigator, and
        // the recreated host keeps no reference to it, so the copy closes; a tap on the photo
        // opens it again.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the dialog's window hosts the view.
        View view = inflater.inflate(R.layout.frag_photo_detail, container,false);

        // A tap on the root, or on any child that does not consume clicks, closes the dialog; the
        // four buttons have their own handler.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The transparent window background lets the layout alone define what is visible around
        // the photo.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        imageView = view.findViewById(R.id.photo_detail_image);
        timeView = view.findViewById(R.id.photo_detail_tv_time);
        reasonView = view.findViewById(R.id.photo_detail_tv_reason);
        view.findViewById(R.id.photo_detail_btn_rotate_left).setOnClickListener(this);
        view.findViewById(R.id.photo_detail_btn_rotate_right).setOnClickListener(this);
        view.findViewById(R.id.photo_detail_btn_pre).setOnClickListener(this);
        view.findViewById(R.id.photo_detail_btn_next).setOnClickListener(this);
        return view;
    }


    private DetailNavigator navigator;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host reuses this instance across showings, so the angle is reset here to start the
        // next showing upright.
        rotation = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws the content each time the dialog becomes visible, picking up a photo set while it
        // was not resumed.
        updateContent();
    }

    public void setNavigator(DetailNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * The new photo is always stored; it is redrawn at once only while resumed, otherwise onResume
     * draws it.
     */
    public void setPhoto(int position, Photo photo) {
        this.position = position;
        this.photo = photo;
        if (isResumed()) {
            updateContent();
        }
    }

    /**
     * Both methods receive the position now shown; the implementer wraps around and calls setPhoto
     * with the result.
     */
    public interface DetailNavigator {
        void onPrevious(int position);

        void onNext2(int position);
    }
}
