/*
 * Callbacks the payment presenter drives on its screen: show the price ids with their entries and
 * the member record, refresh member info, and start the store payment for an order.
 */
package com.lanlerio.aqsh.ui.fun.member;

import com.lanlerio.aqsh.data.entity.MemberPriceEntry;
import com.lanlerio.aqsh.data.entity.NewMemberEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

/**
 * 会员页面
 */
public interface MemberPayView extends ActivityNavigator {

    void showMemberPrices(List<String> noIds, List<MemberPriceEntry> priceList, NewMemberEntry newMemberEntry);
    void refreshMemberInfo();
    void startGooglePay(String out_trade_no, String orderInfo);
}
