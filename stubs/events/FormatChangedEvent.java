// Stand-in (stubs/) for the media engine's downstream-format-changed event.
package events;

import app.keys.MediaLoadData;
import session.EventDispatcher;

public final class FormatChangedEvent {
    public final EventDispatcher dispatcher;
    public final MediaLoadData mediaLoadData;

    public FormatChangedEvent(EventDispatcher dispatcher, MediaLoadData mediaLoadData) {
        this.dispatcher = dispatcher;
        this.mediaLoadData = mediaLoadData;
    }
}
