package com.hl.robot.network.httpapi;

import android.content.Context;

/**
 * Cookies kept in the app's SharedPreferences (loopj's store), so a login session outlives the
 * client that received it.
 */
public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {

    public PersistentCookieStore(Context context) {
        // The context locates the SharedPreferences; cookies saved there are loaded again at
        // construction.
        super(context);
    }
}
