/*
 * Response carrying the encrypted content of the device binding QR code.
 */
package com.lanlerio.securitysdk.response;

/**
 * 表示获取绑定设备的二维码
 */
public class BdDhCodeResponse extends BaseResponse{
    public String dh_code; // 二维码表示的内容，加密的
}
