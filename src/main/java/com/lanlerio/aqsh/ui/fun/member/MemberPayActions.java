/*
 * Actions a member-payment screen calls: watch member-info events, load device details, and submit
 * a purchased product.
 */
package com.lanlerio.aqsh.ui.fun.member;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.googlepay.util.GooglePayProduct;

/**
 * 会员支付
 */
public interface MemberPayActions extends PageLifecycle {

    void listenForMemberInfo();

    void loadPhoneInfo();

    void commitGooglePurchase(GooglePayProduct data);
}
