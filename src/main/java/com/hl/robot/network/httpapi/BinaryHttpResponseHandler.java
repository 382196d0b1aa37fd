package com.hl.robot.network.httpapi;

/**
 * Handler for a raw byte reply (loopj's): only replies whose Content-Type matches one of the
 * given patterns succeed.
 */
public abstract class BinaryHttpResponseHandler extends com.loopj.android.http.BinaryHttpResponseHandler {

    public BinaryHttpResponseHandler(String[] allowedContentTypes) {
        // Each pattern is a regular expression matched against the Content-Type; other replies
        // fail.
        super(allowedContentTypes);
    }
}
