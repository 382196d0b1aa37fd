package com.hl.robot.network.httpapi;

/**
 * Request parameters: loopj's RequestParams as it is. add() ignores a null value and keeps every
 * distinct value of a key (sent as k=v1&k=v2); put() ignores a null value and replaces; a File
 * value makes the request multipart.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
