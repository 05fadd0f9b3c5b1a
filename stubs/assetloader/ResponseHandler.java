// Stand-in (stubs/) for the WebView asset loader's path handler: answers a path below its prefix.
package assetloader;

import android.webkit.WebResourceResponse;

public interface ResponseHandler {
    WebResourceResponse handle(String path);
}
