/*
 * Starts MainActivity under Robolectric through its full setup, then prints the URL its WebView
 * last loaded and the class of the object bound under the name Android.
 */
package com.norvaro.ugolivewall;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The start: launches MainActivity as Android does and prints what it shows. Run with -Dtest=MainActivityLauncher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLauncher {
    @Test
    public void launch() {
        // setup drives the activity through create, start and resume, so the WebView has already
        // been given its URL when it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        System.out.println("LAUNCHED MainActivity url=" + webView.getLastLoadedUrl()
                + " bridge=" + webView.getJavascriptInterface("Android").getClass().getName());
    }
}
