/*
 * Holds one response: its RequestId, an optional Error, and the TRTCParams values.
 */
package com.lanlerio.aqsh.data.entity;

public class TRTCParamsDataEntry {
    public String RequestId;
    public TxErrorEntry Error;
    public TRTCParamsEntry TRTCParams;
}
