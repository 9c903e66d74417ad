/*
 * BaseResponse subclass holding one TRTCParamsDataEntry in a field named TRTCParamsData.
 */
package com.lanlerio.securitysdk.response;

import com.lanlerio.aqsh.data.entity.TRTCParamsDataEntry;

public class TxRoomKeyResponse extends BaseResponse {

    public TRTCParamsDataEntry TRTCParamsData;

}
