// Stand-in (stubs/) for the media engine's sync of a worker value to the app's copy (mode 0) or back (any other).
package util;

public class ValueSyncRunnable implements Runnable {
    public final ThreadedValue state;
    public final Object value;
    public final int mode;

    public ValueSyncRunnable(ThreadedValue state, Object value, int mode) {
        this.state = state;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) state.appValue = value;
        else state.workerValue = value;
    }
}
