/*
 * Loads a list of member purchase records, from the device endpoint when the view's recorder type
 * is 1 and from the account endpoint otherwise, then hands it to the view. Both paths map the
 * response off the main thread: a status other than 1 yields an empty list rather than an error.
 * For status 1 each entry's begin, end and pay times are reparsed from "yyyy-MM-dd HH:mm:ss",
 * shifted by the time zone offset and reformatted as "yyyy-MM-dd HH:mm", dropping seconds. Results
 * and failures arrive on the main thread, where the loading dialog is closed in either case.
 */
package com.lanlerio.aqsh.ui.fun.member;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.MemberRecorderEntry;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.securitysdk.response.MemberRecorderResponse;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class MemberRecorderPresenter extends BaseRefreshAction<MemberRecorderView> implements MemberRecorderAction{
	MemberRecorderPresenter(MemberRecorderView view){
		super(view);
	}

	/**
	 * recorderType is not used to fetch; it is only passed back to the view with the loaded list.
	 */
	private void loadDeviceMemberRecords(String uniqueid, final int recorderType,String did){
		final Subscription subscription=ApiClient.findMemberRecordsByDevice(uniqueid, did).map(new Func1<MemberRecorderResponse, List<MemberRecorderEntry>>() {
			@Override
			public List<MemberRecorderEntry> call(MemberRecorderResponse memberRecorderResponse) {
				List<MemberRecorderEntry> entryList=new ArrayList<>();
				if(memberRecorderResponse.status==1){
					for (MemberRecorderEntry entry:
							memberRecorderResponse.data) {
						// An empty or null time becomes "" so the view never receives null for
						// these fields.
						if(!TextUtils.isEmpty(entry.begin_time)){
							entry.begin_time=DateUtils2.formatDate("yyyy-MM-dd HH:mm",
									DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss",entry.begin_time)));
						}else{
							entry.begin_time="";
						}
						if(!TextUtils.isEmpty(entry.end_time)){
							entry.end_time=DateUtils2.formatDate("yyyy-MM-dd HH:mm",
									DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss",entry.end_time)));
						}else{
							entry.end_time="";
						}
						if(!TextUtils.isEmpty(entry.pay_time)){
							entry.pay_time=DateUtils2.formatDate("yyyy-MM-dd HH:mm",
									DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss",entry.pay_time)));
						}else{
							entry.pay_time="";
						}
						entryList.add(entry);
					}
				}
				// An empty list is still delivered through onNext, so the view sees no records
				// rather than a load failure.
				return entryList;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<MemberRecorderEntry>>() {
			@Override
			public void onNext(List<MemberRecorderEntry> collections) {
				super.onNext(collections);
				mView.closeDialog();
				mView.onRecordsLoaded(collections,recorderType);
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				mView.closeDialog();
				mView.onLoadFailed();
			}
		});
		// Stored under a key distinct from the account path's key.
		registerSubscription("loadDeviceMemberRecord",subscription);
	}
	@Override
	public void requestMemberRecords(final long userId, final int recorderType,String did) {
		mView.showLoadingDialog();
		// The branch is chosen by the view's own recorder type, not by the recorderType argument;
		// in the device branch userId is not used.
		if(mView.getRecorderType()==1) {
			loadDeviceMemberRecords(mView.getApp().getCurrentUser().uniqueid, recorderType,did);
		}else{
			final Subscription subscription = ApiClient.getMemberRecorder(userId, mView.getApp().getCurrentUser().loginname, did).map(new Func1<MemberRecorderResponse, List<MemberRecorderEntry>>() {
				@Override
				public List<MemberRecorderEntry> call(MemberRecorderResponse memberRecorderResponse) {
					List<MemberRecorderEntry> entryList = new ArrayList<>();
					if (memberRecorderResponse.status == 1) {
						for (MemberRecorderEntry entry : memberRecorderResponse.data) {
							// Account records get the requesting userId stamped on them; device
							// records do not.
							entry.userId = userId;
							if(!TextUtils.isEmpty(entry.begin_time)){
								entry.begin_time=DateUtils2.formatDate("yyyy-MM-dd HH:mm", DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss",entry.begin_time)));
							}else{
								entry.begin_time="";
							}
							if(!TextUtils.isEmpty(entry.end_time)){
								entry.end_time=DateUtils2.formatDate("yyyy-MM-dd HH:mm", DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss",entry.end_time)));
							}else{
								entry.end_time="";
							}
							if(!TextUtils.isEmpty(entry.pay_time)){
								entry.pay_time=DateUtils2.formatDate("yyyy-MM-dd HH:mm", DateUtils2.addTimeZoneOffset(DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss",entry.pay_time)));
							}else{
								entry.pay_time="";
							}
							entryList.add(entry);
						}
					}
					return entryList;
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<MemberRecorderEntry>>() {
				@Override
				public void onNext(List<MemberRecorderEntry> collections) {
					super.onNext(collections);
					mView.closeDialog();
					mView.onRecordsLoaded(collections, recorderType);
				}

				@Override
				public void onError(Throwable throwable) {
					super.onError(throwable);
					mView.closeDialog();
					mView.onLoadFailed();
				}
			});
			registerSubscription("loadMemberRecorder", subscription);
		}
	}
}
