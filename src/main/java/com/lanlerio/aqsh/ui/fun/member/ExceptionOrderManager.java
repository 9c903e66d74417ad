/*
 * Retries reporting of locally stored failed member orders to the server one at a time, and
 * applies any membership data that comes back to the signed-in user. checkExceptionOrders reads
 * every stored order, sends only the first, and hands the response to a ReportSubscriber. That
 * subscriber deletes the order, updates the user, and calls checkExceptionOrders again, so the
 * store drains one request after another until it is empty. Each request is kept by order number
 * in both a map and a CompositeSubscription.
 */
package com.lanlerio.aqsh.ui.fun.member;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.advertise.ExceptionOrderDao;
import com.lanlerio.aqsh.data.entity.ExceptionOrderEntity;
import com.lanlerio.aqsh.data.entity.MemberInfoEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.MemberEvent;
import com.lanlerio.securitysdk.response.FindMemberInfoResponse;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.common.stats.Analytics;
import app.api.ApiClient;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ExceptionOrderManager {

    /**
     * Handles the server reply for one stored order and drives the next step of the one-at-a-time
     * loop.
     */
    public class ReportSubscriber extends BaseSubscriber<FindMemberInfoResponse> {
        /**
         * The order this reply belongs to, needed because the response itself is not used to find
         * the row to delete.
         */
        private ExceptionOrderEntity order;

        public ReportSubscriber(ExceptionOrderEntity item) {
            this.order = item;
        }

        @Override
        public void onNext(FindMemberInfoResponse findMemberInfoResponse) {
            super.onNext(findMemberInfoResponse);
            LogHelper.debug("--------->>异常订单信息上报结果:"+findMemberInfoResponse.status+":: "+findMemberInfoResponse.message+"<<-------------");
            //删除该异常订单信息，之后继续验证剩余的异常订单信息
           removeExceptionOrder(order);
            //更新当前用户的会员信息
           updateMemberInfoFromReport(findMemberInfoResponse, order);
           if(findMemberInfoResponse.status!=1) {
               Analytics.reportError(AQSHApplication.getInstance(), "异常订单验证失败response.status:" + findMemberInfoResponse.status);
           }
            // Runs on an io thread because the request observes on Schedulers.io(), so the next
            // request starts from the callback thread.
            checkExceptionOrders();
        }
    }

    /**
     * Carries no data; its type alone is the signal posted by sendCheckEvent.
     */
    public class CheckEvent {

    }

    /**
     * Created on first use by getStore rather than in the constructor.
     */
    private ExceptionOrderDao orderStore;

    //定义一个<key, subscription>的map映射集合
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Keys are order numbers; an entry stays after its request finishes and is replaced only when
     * the same order number is sent again.
     */
    private final Map<String, Subscription> subscriptionMap = new HashMap<String, Subscription>();


    /**
     * 采用静态内部类完成单例模式
     */
    static class SingletonHolder {
        /**
         * The holder class is initialised only when getInstance first reads it, and the JVM runs
         * that initialisation once.
         */
        static ExceptionOrderManager instance = new ExceptionOrderManager();
    }

    public static ExceptionOrderManager getInstance() {
        return SingletonHolder.instance;
    }

    private ExceptionOrderDao getStore() {
        if (orderStore == null) {
            orderStore = new ExceptionOrderDao();
        }
        return orderStore;
    }

    private void addSubscription(String orderId, Subscription subscription) {
        //删除旧数据
        removeSubscription(orderId);
        subscriptionMap.put(orderId, subscription);
        subscriptions.add(subscription);
    }

    private void removeSubscription(String orderId) {
        subscriptions.remove(subscriptionMap.get(orderId));
        subscriptionMap.remove(orderId);
    }

    private ExceptionOrderManager() {
    }

    private void updateMemberInfoFromReport(FindMemberInfoResponse response, ExceptionOrderEntity entity) {
        LogHelper.debug("--------->>更新用户信息<<-------------");
        User user = AQSHApplication.getInstance().getCurrentUser();
        //如果是当前用户的session信息，则需要重新更新当前用户的session
        if (user != null && entity != null && user.getId().longValue() == entity.userId) {
            MemberInfoEntry info = response.data;
            if (info != null) {
                LogHelper.debug("--------->>重新上报异常订单信息成功<<-------------");
                // Only type 0 orders copy membership onto the user, send member action 100 and set
                // the stored MEMBER_IS_ACCOUNT flag; every matching order with data still sends
                // the member info event below.
                if(entity.orderEntityType==0) {
                    updateUserMemberInfo(info, user);
                    MemberEvent.sendMemberAction(100);
                    PreferenceStore.getInstance(AQSHApplication.getInstance().getApplicationContext()).putBoolean2("MEMBER_IS_ACCOUNT", true);
                }
                MemberEvent.sendMember(info);
                LogHelper.debug("--------->>更新用户信息完成（异常订单信息）<<-------------");
            } else {
                LogHelper.debug("--------->>重新上报异常订单失败<<-------------");

            }
        } else {
            LogHelper.debug("--------->>非当前用户不更新信息<<-------------");
        }
    }

    private void updateUserMemberInfo(MemberInfoEntry entry, User user) {
        if (entry == null || user == null) {
            LogHelper.debug("--------->>用户会员信息为空<<-------------");
            return;
        }
        LogHelper.debug("--------->>更新用户会员信息<<-------------");
        user.level = entry.level;
        user.begin_time = entry.begin_time;
        user.end_time = entry.end_time;
        // over_flag is always reset to 0 rather than taken from the entry.
        user.over_flag = 0;
        user.issub = entry.issub;
        user.isever = entry.isever;
        user.l_noid = entry.l_noid;
        // Writes the changed user back so the application holds the updated membership.
        AQSHApplication.getInstance().setCurrentUser(user);
        LogHelper.debug("--------->>会员信息更新完成<<-------------");
    }


    /**
     * 开始检查异常订单信息，进行异常订单信息验证和上报
     */

    public void checkExceptionOrders(){
        LogHelper.debug("--------->>开始检查异常订单信息<<-------------");
        List<ExceptionOrderEntity> items = getStore().findAll();
        if (items != null && items.size() > 0) {
            LogHelper.debug("--------->>异常订单总数："+items.size()+"<<-------------");
            //先拿取第一条异常订单信息进行重新验证
            ExceptionOrderEntity entity = items.get(0);
            if (entity != null) {
                LogHelper.debug("--------->>开始重新上报异常订单信息<<-------------");
                // Type 1 orders are verified with the device identifiers (uniqueid, did); every
                // other type is re-sent as a member record with userId and payNum.
                if(entity.orderEntityType==1){
                    LogHelper.info("该异常订单是设备会员订单");
                    String orderNo=entity.orderNo;
                    final Subscription subscription = ApiClient.verifyPaymentOrder(entity.uniqueid, entity.userLoginName, orderNo, 4,
                            "com.example.app",entity.productId,entity.token
                            , "APP_SECRET_PLACEHOLDER", 396, null,entity.did).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ReportSubscriber(entity));
                    // Tracked under the order number so a later send for the same order cancels
                    // this one.
                    addSubscription(orderNo, subscription);
                }else {
                    String orderNo = entity.orderNo;
                    //重新上报出现异常订单信息
                    Subscription subscription = ApiClient.updateMemberRecord(entity.userId, entity.userLoginName, 4, orderNo
                            , 4, "com.example.app"
                            , entity.productId, entity.token, "APP_SECRET_PLACEHOLDER",String.valueOf(396),entity.payNum).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ReportSubscriber(entity));
                    addSubscription(orderNo, subscription);
                }
            }
        }else{
            LogHelper.debug("--------->>无异常订单信息<<-------------");
        }
    }

    /**
     * 重新上报后，删除该异常订单信息
     */
    public void  removeExceptionOrder(ExceptionOrderEntity entity) {
        LogHelper.debug("--------->>开始删除异常订单信息<<-------------");
        // getStore() creates the store when missing, so in practice only a null entity returns
        // early.
        if(entity==null||getStore()==null){
            return;
        }
        LogHelper.debug("--------->>删除异常订单信息："+entity.orderNo+"<<-------------");
       getStore().delete(entity);
        LogHelper.debug("--------->>异常订单信息删除完成<<-------------");
    }


    /**
     * 发送检查事件
     */
    public void sendCheckEvent(){
        LogHelper.debug("--------->>发送检查异常订单信息事件<<-------------");
        // Listeners of CheckEvent are registered outside this code; posting does not start a check
        // by itself.
        EventBus.getInstance().post(new CheckEvent());
    }
}
