/*
 * Pops up a chat picture in a dialog: getInstance keeps the ChatMessage in a field and also copies
 * its content into the arguments, and onResume loads that content as an image into the layout's
 * image view. The window is transparent and is sized in onStart to the screen width minus a 16 dp
 * margin per side. Tapping the root view closes it.
 */
package com.lanlerio.aqsh.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bytedance.R;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.ui.common.core.BaseDialogFragment;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;

public class PictureDetailFragment extends BaseDialogFragment {

    private static final String ARG_CONTENT = "content";

    private ChatMessage chatMessage;

    /**
     * chatMessage must not be null, since its content is read here; only that content string
     * survives in the arguments if the fragment is recreated.
     */
    public static PictureDetailFragment getInstance(
            ChatMessage chatMessage) {
        PictureDetailFragment fragment = new PictureDetailFragment();
        fragment.chatMessage = chatMessage;
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, chatMessage.content);
        fragment.setArguments(args);
        return fragment;
    }

    ImageView mImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(getLayoutId(), container, false);
        mImage = view.findViewById(R.id.image);
        mDialogUtils = LoadingDialog.create(getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root tap listener is set again on each resume, replacing the one from onCreateView
        // with the same dismiss action.
        if (getView() != null) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        //图片显示处理
        String content = chatMessage != null ? chatMessage.content
                : (getArguments() != null ? getArguments().getString(ARG_CONTENT) : null);
        // The field wins when present; after recreation it is null, so the copy in the arguments
        // is used. Null or empty content skips loading and leaves the image view as inflated.
        if (!TextUtils.isEmpty(content)) {
            GlideImageLoader.loadImageWithDefaults(getContext(), content, mImage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: if dpToPx turns 32 into 96 px on a 1080 px wide screen, the window becomes 984
        // px wide; the height keeps its current value.
        getDialog().getWindow().setLayout(
                ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), 16 * 2),
                getDialog().getWindow().getAttributes().height);
    }


    @Override
    public PageLifecycle getAction() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return com.lanlerio.dawoodwatches.R.layout.frag_pic_detail;
    }
}
