/*
 * Response carrying a base64 check code image and the uid that identifies it.
 */
package com.lanlerio.securitysdk.response;

public class CreateImgCheckCodeInfoResponse extends BaseResponse {
    public String img_pic; // 图片 base64
    public String uid; // 唯一识别码
}
