/*
 * Loads and saves student details for the app's current device through ApiClient, doing the
 * network work on the io scheduler and delivering results on the Android main thread. Building the
 * object shows a loading dialog and starts the load at once, so the view must be ready when it is
 * constructed. A load always ends with onStudentInfoLoaded, passing either the data or null. A
 * save ends with a success, offline or failure message.
 */
package com.lanlerio.aqsh.ui.fun.studentInfo;

import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.StudentInfoResponse;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;

import com.lanlerio.aqsh.ui.common.core.BaseAction;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentInfoAction extends BaseAction<StudentInfoView> {
    /**
     * The view must already be able to show dialogs and return the app's current device here,
     * because the request starts inside the constructor.
     */
    public StudentInfoAction(StudentInfoView view) {
        super(view);
        mView.showLoadingDialog();
        loadStudentInfo();
    }

    public void loadStudentInfo() {
        // The subscription is registered under the name "findStudentInfo"; the current device must
        // be non-null for its did to be read.
        registerSubscription("findStudentInfo", ApiClient.getStudentInfo(mView.getApp().getCurrentDevice().did).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<StudentInfoResponse>() {
                    @Override
                    public void accept(StudentInfoResponse s) {
                        mView.closeDialog();
                        // Success needs status 1 and non-null data; any other status, or empty
                        // data, reaches the view as null.
                        if (s.status == 1 && s.data != null) {
                            mView.onStudentInfoLoaded(s.data);
                        } else {
                            mView.onStudentInfoLoaded(null);
                        }

                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A network or parsing error is reported the same way as an empty answer,
                        // as null.
                        mView.closeDialog();
                        mView.onStudentInfoLoaded(null);
                    }
                }));
    }

    /**
     * The four values are sent exactly as given; this method does no checks, so any guard against
     * empty fields belongs to the caller.
     */
    public void saveStudentInfo(String school, String grade_name, String class_name, String name) {

        final String deviceId = mView.getApp().getCurrentDevice().did;
        mView.showLoadingDialog();
        registerSubscription("saveStudentInfo",
                ApiClient.sendOrderCommand(deviceId, school, grade_name, class_name, name).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<BaseResponse>() {
                            @Override
                            public void accept(BaseResponse s) {
                                mView.closeDialog();
                                // Status 1 counts as sent; any other status shows the
                                // device-offline text, while an exception shows send_failed
                                // instead.
                                if (s.status == 1) {
                                    mView.showShortMessage(R.string.send_successfully);
                                } else {
                                    mView.showShortToast(R.string.device_out_of_line);
                                }
                            }
                        }, new AbstractResponseAction<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                mView.closeDialog();
                                mView.showShortToast(R.string.send_failed);
                            }
                        }));
    }
}
