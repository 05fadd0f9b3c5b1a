// Stand-in (stubs/) for the media engine's analytics collector: stamps events and hands them to its listeners.
package analytics;

import android.os.SystemClock;

import util.ThreadListenerSet;

public class AnalyticsCollector {
    public final ThreadListenerSet listeners = new ThreadListenerSet();
    public long lastEventTimeMs;

    public long createEventTime() {
        return SystemClock.elapsedRealtime();
    }

    public void sendEvent(long eventTimeMs, int eventId, Object event) {
        lastEventTimeMs = eventTimeMs;
        listeners.sendEvent(eventId, event);
    }
}
