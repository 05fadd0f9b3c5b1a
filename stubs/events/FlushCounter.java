// Stand-in (stubs/) for the media engine's flush counter: pending operations to finish before a flush completes.
package events;

public class FlushCounter {
    public final Object lock = new Object();
    public long pendingCount;
    public boolean shutDown;
    public Throwable error;
    public boolean flushed;

    public void completeFlush() {
        flushed = true;
    }
}
