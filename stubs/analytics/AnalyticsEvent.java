// Stand-in (stubs/) for the media engine's analytics event.
package analytics;

public final class AnalyticsEvent {
    public final int type;

    public AnalyticsEvent(int type) {
        this.type = type;
    }
}
