// Stand-in (stubs/) for the media engine's data source factory: keeps what it is given.
package source;

import android.content.Context;

public final class DefaultMediaSourceFactory {
    public final Context context;
    public final int flags;

    public DefaultMediaSourceFactory(Context context, int flags) {
        this.context = context;
        this.flags = flags;
    }
}
