/*
 * Uploads one phone book entry for the given device. Any avatar file is compressed first and
 * stamped with the current time in milliseconds. An entry with a positive snum is sent as an
 * update; any other entry goes to the upload that adds one. The response is then mapped through
 * TelBookXResultFunc, which reads this object's entry, name and tel.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import app.api.ApiClient;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.securitysdk.response.AddTelBookXInfoResponse;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

class TelBookXSubmitFunc implements Func1<Device, Observable<AddTelBookXInfoResponse>> {
    final TelBookXPresenter presenter;
    final File file;
    final TelBookX telBook;
    final String name;
    final String tel;
    final int type;

    TelBookXSubmitFunc(TelBookXPresenter telbookxpresenter, File file1, TelBookX telbookx, String s, String s1, int i) {
        presenter = telbookxpresenter;
        file = file1;
        telBook = telbookx;
        name = s;
        tel = s1;
        type = i;
    }

    @Override
    public Observable<AddTelBookXInfoResponse> call(Device device) {
        String uploadTime = null;
        File tempFile = file;
        if (tempFile != null) {
            try {
                // If compression throws, tempFile still holds the original file, so the upload
                // goes ahead uncompressed.
                tempFile = StorageUtils.compressFileRecursively(tempFile, 10240L, true);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // uploadTime is set only when an avatar was given; otherwise it stays null for both
            // the request and TelBookXResultFunc.
            uploadTime = String.valueOf(System.currentTimeMillis());
        }

        TelBookXResultFunc resultFunc = new TelBookXResultFunc(this, tempFile, uploadTime);
        // Same rule TelBookXResultFunc uses: a positive snum means the entry already exists.
        if (telBook.snum > 0) {
            return ApiClient.uploadTelBookEntry(device.did, device.didId, telBook.snum, tel, name, tempFile, uploadTime, type).map(resultFunc);
        }
        return ApiClient.uploadTelBookWithAvatar(device.did, device.didId, tel, name, tempFile, uploadTime, type).map(resultFunc);
    }
}
