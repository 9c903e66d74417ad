package com.lanlerio.aqsh.ui.fun.photowall.action;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * description: 拍照墙界面交互层接口
 */
public interface PhotoWallContract extends PageLifecycle {

}
