/*
 * Keeps the signage WebView's page state in MainActivity's shared fields and reacts to its events.
 * A finished page clears the loading flags, stamps the finish time and copies five stored settings
 * into localStorage. A failed main-frame load either swaps the remote player page for the bundled
 * copy or schedules one delayed reload, a lost renderer triggers a rebuild, and requests matching
 * the asset loader's path handlers are answered locally.
 */
package app.signage;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvaro.ugolivewall.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import assetloader.PathHandler;
import assetloader.ResponseHandler;
import assetloader.WebAssetLoader;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class SignageWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public SignageWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MainActivity activity = this.activity;
        // Clearing this lets onReceivedError schedule a fresh reload after the next failure.
        activity.reloadScheduled = false;
        activity.pageLoading = false;
        activity.lastPageFinished = System.currentTimeMillis();
        MainActivity activity2 = this.activity;
        String[] strArr = new String[5];
        strArr[0] = "lw_id";
        strArr[1] = "lw_name";
        strArr[2] = "lw_fp";
        strArr[3] = "lw_hash";
        strArr[4] = "lw_set3";
        List asList = Arrays.asList(strArr);
        Iterator it = asList.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Absent settings read as null and are skipped, leaving any value the page already
            // stored for that key.
            String value = activity2.getDatabase().readSetting(key);
            if (value != null) {
                // quote adds double quotes and escapes the value, so abc for lw_id yields
                // localStorage.setItem('lw_id', "abc"); the keys are fixed literals and need no
                // escaping.
                String quote = JSONObject.quote(value);
                StringBuilder sb = new StringBuilder("localStorage.setItem('");
                sb.append(key);
                sb.append("', ");
                sb.append(quote);
                sb.append(");");
                WebView webView = activity2.webView;
                if (webView != null) {
                    webView.evaluateJavascript(sb.toString(), null);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        MainActivity activity = this.activity;
        Handler handler = activity.handler;
        super.onReceivedError(view, request, error);
        // Subresource errors only reach the superclass; the page handling reacts to the main frame
        // alone.
        if (request != null && request.isForMainFrame()) {
            // Only the remote player address falls back, to the bundled tv.html asset, with the
            // new load left to a MainActivityTask of kind 6; once currentUrl points at the
            // fallback, later errors take the reload path.
            if (Intrinsics.areEqual(activity.currentUrl, "https://player.example/signage/tv.html")) {
                Log.w("Signage", "Remote player failed to load — falling back to bundled asset");
                activity.currentUrl = "https://appassets.androidplatform.net/assets/tv.html";
                handler.post(new MainActivityTask(6, activity));
            } else if (!activity.reloadScheduled) {
                // While a reload is pending, further errors add nothing, so all errors before the
                // next finished page share one 8-second retry.
                activity.reloadScheduled = true;
                Log.w("Signage", "Scheduling reload (load error) in 8000ms");
                handler.postDelayed(new MainActivityTask(3, activity), 8000L);
            }
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        MainActivity activity = this.activity;
        Log.e("Signage", "WebView render process gone — rebuilding");
        try {
            // Recording the crash time is best effort; a failure is swallowed so the rebuild still
            // runs.
            activity.getDatabase().saveSetting("last_render_crash", String.valueOf(System.currentTimeMillis()));
        } catch (Exception ignored) {
        }
        MainActivity.rebuild(activity);
        // Returning true tells the WebView the lost renderer is handled, so the app process is not
        // killed along with it.
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request != null) {
            Uri url = request.getUrl();
            if (url != null) {
                WebAssetLoader webAssetLoader = this.activity.assetLoader;
                if (webAssetLoader == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("assetLoader");
                    throw null;
                }
                // Handlers are tried in list order and the first match wins; its result, even
                // null, ends the search.
                Iterator it = webAssetLoader.pathHandlers.iterator();
                while (it.hasNext()) {
                    PathHandler pathHandler = (PathHandler) it.next();
                    String prefix = pathHandler.prefix;
                    // Only https requests on the handler's domain and path prefix are served locally
                    ResponseHandler responseHandler = !url.getScheme().equals("https") || !url.getAuthority().equals(pathHandler.domain) || !url.getPath().startsWith(prefix) ? null : pathHandler.handler;
                    if (responseHandler != null) {
                        // The prefix is stripped, so with prefix /assets/ a request for
                        // /assets/tv.html is handled as tv.html.
                        return responseHandler.handle(url.getPath().replaceFirst(prefix, ""));
                    }
                }
            }
        }
        return null;
    }
}
