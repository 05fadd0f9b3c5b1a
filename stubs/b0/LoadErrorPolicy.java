// Stand-in (stubs/) for the media engine's load error policy: keeps its retry count.
package b0;

public final class LoadErrorPolicy {
    public final int minRetryCount;

    public LoadErrorPolicy(int minRetryCount) {
        this.minRetryCount = minRetryCount;
    }
}
