package com.hl.robot.network.httpapi;

import android.content.Context;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * loopj's JSON handler, with every failure delivered to onFailure(int, Header[], String,
 * Throwable): loopj sends a failure without a body (e.g. a refused connection) and a JSON error
 * body to the JSON overloads, which pass it on here with the body as text (null when there is
 * none). The Context is not used and may be null.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {

    public JsonHttpResponseHandler(Context context) {
        super();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Turns the JSON body back into text so subclasses override only the String overload,
        // whose body comes before the throwable.
        onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        // Same for an array body; an empty array gives "[]", not null.
        onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
    }
}
