/*
 * Event type whose inherited data payload is a VoiceTMClockInfo.
 */
package com.lanlerio.aqsh.events;

import com.lanlerio.aqsh.data.entity.VoiceTMClockInfo;

public class VoiceClockEvent extends BaseEvent<VoiceTMClockInfo> {
}
