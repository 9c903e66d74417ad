/*
 * Common event shape: an int code, an optional Device and a typed data payload.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.data.entity.Device;

public class BaseEvent<T> {

    public int code;
    public Device device;
    public T data;
}
