/*
 * Member-purchase page contract: watch device changes, signal that buying started, start a
 * purchase for a product and device, and report whether one is running.
 */
package com.lanlerio.aqsh.ui.fun.member;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.googlepay.util.GooglePayProduct;

/**
 * 购买会员界面
 */
public interface MemberBuyView extends PageLifecycle {

    void listenForDeviceChange();

    void onBuyStarted();

    void startPurchase(GooglePayProduct purchaseProcessPayload, Device selectedDevice);

    boolean isPurchasing();
}
