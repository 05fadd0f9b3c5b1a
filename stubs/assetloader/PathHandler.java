// Stand-in (stubs/) for the WebView asset loader's registration of a handler for a domain and path prefix.
package assetloader;

public final class PathHandler {
    public final String domain;
    public final String prefix;
    public final ResponseHandler handler;

    public PathHandler(String domain, String prefix, ResponseHandler handler) {
        this.domain = domain;
        this.prefix = prefix;
        this.handler = handler;
    }
}
