/*
 * Response holding the app store settings in an inner Data object. The response and Data each
 * override toString, and the outer output inlines Data's text through string concatenation, so
 * logging the response shows every setting.
 */
package com.lanlerio.securitysdk.response;

public class AppStoreSetQueryResponse extends BaseResponse {
    public Data data;

    @Override
    public String toString() {
        return "AppStoreSetQueryResponse{" +
                "data=" + data +
                '}';
    }

    public class Data {
        public String up_open; // 是否开启一键极速开启
        public String flow_open; // 是否开启流量自动上传
        public String d_un_open; // 是否开启清除自己已安装应用
        public String sy_flag; // 通道
        public int did_ram; // 总运存
        public String d_verno; // 当前版本

        @Override
        public String toString() {
            return "AppStoreSetQueryResponse{" +
                    "up_open='" + up_open + '\'' +
                    ", flow_open='" + flow_open + '\'' +
                    ", d_un_open='" + d_un_open + '\'' +
                    ", sy_flag='" + sy_flag + '\'' +
                    ", did_ram='" + did_ram + '\'' +
                    ", d_verno='" + d_verno + '\'' +
                    '}';
        }
    }
}
