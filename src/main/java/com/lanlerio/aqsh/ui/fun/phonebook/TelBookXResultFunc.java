/*
 * Applies a successful upload to the entry held by TelBookXSubmitFunc, then stores it in
 * TelBookDao and returns the response unchanged. For a status of 1 it records the avatar path when
 * there was a file, sets upload_time, and takes the server's snum for a new entry. It then copies
 * in the submitted name and tel.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import com.lanlerio.aqsh.advertise.TelBookDao;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.securitysdk.response.AddTelBookXInfoResponse;
import com.lanlerio.util.log.LogHelper;

import java.io.File;

import rx.functions.Func1;

class TelBookXResultFunc implements Func1<AddTelBookXInfoResponse, AddTelBookXInfoResponse> {
    final TelBookXSubmitFunc submitFunc;
    final File file;
    final String timestamp;

    TelBookXResultFunc(TelBookXSubmitFunc teltbookxsubmitfunc, File file1, String s) {
        submitFunc = teltbookxsubmitfunc;
        file = file1;
        timestamp = s;
    }

    @Override
    public AddTelBookXInfoResponse call(AddTelBookXInfoResponse response) {
        // Nothing is changed or stored unless the status is 1.
        if (response.status == 1) {
            if (file != null) {
                submitFunc.telBook.local = file.getAbsolutePath();
                submitFunc.telBook.upload_time = timestamp;
            } else {
                // timestamp is null whenever TelBookXSubmitFunc had no avatar file, so a save
                // without an avatar clears upload_time.
                submitFunc.telBook.upload_time = timestamp;
            }
            // snum greater than 0 marks an existing entry; a new one takes the server-assigned
            // snum, so a later edit goes through uploadTelBookEntry.
            if (submitFunc.telBook.snum > 0) {
                LogHelper.print("----------修改成功--------");
                if (file != null) {
                    submitFunc.telBook.local = file.getAbsolutePath();
                }
            } else {
                LogHelper.print("----------添加成功--------");
                submitFunc.telBook.snum = response.snum;
            }
            TelBookX telBook = submitFunc.telBook;
            telBook.name = submitFunc.name;
            telBook.tel = submitFunc.tel;
            TelBookDao telBookDao = new TelBookDao();
            telBookDao.save(submitFunc.telBook);
        }
        return response;
    }
}
