package com.hl.robot.network.httpapi;

/**
 * The app's HTTP client: loopj's AsyncHttpClient as it is.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
