/*
 * Starts the activity named by the manifest's launch intent, checks that its image holds a bitmap
 * and that a question dialog is showing, then taps sure. It then follows the activities started in
 * turn: home first, then the login screen that home starts, with home finishing.
 */
package com.hl.robotapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start with no account: the manifest's launcher (the splash), the mobile-data question, home, and the server sends the app to log in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void splashAsksOnMobileDataThenHomeSendsToLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The class is taken from the launch intent, so whichever activity the manifest marks as
        // launcher is the one tested.
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // The casts fail unless the image is a BitmapDrawable, and its bitmap must not be null.
        assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.qi_dong_Imageview)).getDrawable()).getBitmap());
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertEquals("当前使用移动网络，是否继续?", ((TextView) question.findViewById(R.id.note)).getText().toString());
        tap(question.findViewById(R.id.sure));
        advance(1000);
        Activity home = next(splash);
        assertTrue(home instanceof HomepageActivity);
        Activity log = next(home);
        assertTrue(log instanceof LogActivity);
        // Home finishes behind the login screen, so going back from login does not return to home.
        assertTrue(home.isFinishing());
    }
}
