/*
 * Event type whose inherited data payload is a TelBookX.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.data.entity.TelBookX;

public class TelBookEvent extends BaseEvent<TelBookX> {
}
