// Stand-in (stubs/) for the media engine's listener set: keeps its listeners and, in order, the events sent to them.
package util;

import java.util.ArrayList;
import java.util.List;

public final class ThreadListenerSet {
    public Thread thread = Thread.currentThread();
    public final List<Object> listeners = new ArrayList<>();
    /** Each event id followed by its event. */
    public final List<Object> events = new ArrayList<>();
    public boolean released;

    public void add(Object listener) {
        if (!released) listeners.add(listener);
    }

    public void sendEvent(int eventId, Object event) {
        if (released) return;
        events.add(eventId);
        events.add(event);
    }

    public void sendMessage(int messageId, Object message) {
        sendEvent(messageId, message);
    }

    public void release() {
        released = true;
        listeners.clear();
    }
}
