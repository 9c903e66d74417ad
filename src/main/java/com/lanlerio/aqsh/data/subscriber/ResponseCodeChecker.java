/*
 * Func1 for map that checks a command response's code: 200 and 602 pass the response through, 600
 * and 601 throw TokenException, 605 and 607 throw ConfigException while the app is hidden and
 * StateException otherwise, every other code throws StateException, and null throws
 * DeviceException.
 */
package com.lanlerio.aqsh.data.subscriber;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.exception.DeviceException;
import com.lanlerio.aqsh.exception.StateException;
import com.lanlerio.aqsh.exception.TokenException;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import rx.functions.Func1;

public class ResponseCodeChecker<T extends BaseCmdResponse> implements Func1<T, T> {

    @Override
    public T call(T response) {
        if (null == response)
            throw new DeviceException();
        switch (response.code) {
            default:
                throw new StateException();
            case 605:
            case 607:
                if (!AQSHApplication.appVisible) {
                    throw new ConfigException();
                }
                throw new StateException();
            case 600:
            case 601:
                throw new TokenException();
            case 602:
            case 200:
                break;
        }
        return response;
    }
}
