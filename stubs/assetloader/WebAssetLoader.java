// Stand-in (stubs/) for the WebView asset loader: its path handlers, and the two handlers the app serves (assets, a folder).
package assetloader;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public final class WebAssetLoader {
    public final ArrayList<PathHandler> pathHandlers;

    public WebAssetLoader(PathHandler... pathHandlers) {
        this.pathHandlers = new ArrayList<>(Arrays.asList(pathHandlers));
    }

    static WebResourceResponse respond(String path, InputStream data) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return new WebResourceResponse(mimeType != null ? mimeType : "application/octet-stream", null, data);
    }

    /** Serves the app's assets. */
    public static final class AssetsHandler implements ResponseHandler {
        private final Context context;

        public AssetsHandler(Context context) {
            this.context = context;
        }

        @Override
        public WebResourceResponse handle(String path) {
            try {
                return respond(path, context.getAssets().open(path));
            } catch (IOException e) {
                // This stub returns null, whereas androidx.webkit returns an empty response.
                return null;
            }
        }
    }

    /** Serves the files of one folder. */
    public static final class DirectoryHandler implements ResponseHandler {
        private final File directory;

        public DirectoryHandler(File directory) {
            this.directory = directory;
        }

        @Override
        public WebResourceResponse handle(String path) {
            try {
                File file = new File(directory, path);
                // Only files directly in the folder are served here, whereas androidx.webkit's
                // handler also serves subfolders.
                if (!file.getCanonicalFile().getParentFile().equals(directory.getCanonicalFile())) return null;
                return respond(path, new FileInputStream(file));
            } catch (IOException e) {
                return null;
            }
        }
    }
}
