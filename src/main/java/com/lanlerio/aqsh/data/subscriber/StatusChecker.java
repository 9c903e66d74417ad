/*
 * Func1 for map that throws DeviceException for a null response and ConfigException for status
 * 605, and passes every other response on, error statuses included.
 */
package com.lanlerio.aqsh.data.subscriber;

import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.exception.DeviceException;
import com.lanlerio.securitysdk.response.BaseResponse;

import rx.functions.Func1;

public class StatusChecker<T extends BaseResponse> implements Func1<T, T> {

    @Override
    public T call(T response) {
        if (null == response)
            throw new DeviceException();
        switch (response.status) {
            case 605:
                throw new ConfigException();
        }
        return response;
    }
}
