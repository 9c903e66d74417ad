/*
 * Contract the photo screen fulfils so a presenter can show a photo list, a single photo, an empty
 * state or a command result, and can reach the content view, submit button and refresh layout.
 */
package com.lanlerio.aqsh.module.feature.photo.view;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlerio.aqsh.data.entity.Photo;
import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

public interface PhotoView extends PageView {

    View getContentView();

    void showPhotos(List<Photo> photos);

    void showEmptyState();

    Button getSubmitButton();
    /**
     * 获得刷新布局
     */
    SwipeRefreshLayout getRefreshLayout();

    void showPhoto(Photo photo);

    void showCommandResult(BaseCmdResponse baseCmdResponse);
}
