/*
 * Kinds of request that ApiRequest.execute switches on, each selecting one ApiService method.
 */
package app.request;

/**
 * 请求方式
 */

public enum RequestType {
    GET, POST, POST_BY_SIGN, POST_BY_SIGN_NO_SID, PUT, DELETE, DOWNLOAD,
}
