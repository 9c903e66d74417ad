/*
 * BaseResponse subclass with a long user_id plus version and versionMessage strings.
 */
package com.lanlerio.securitysdk.response;

public class SignUpResponse extends BaseResponse {
    public long user_id;

    public String version;
    public String versionMessage;

}
