// Stand-in (stubs/) for the media engine's load error policy: keeps its retry count.
package source;

public final class LoadErrorPolicy {
    public final int minRetryCount;

    public LoadErrorPolicy(int minRetryCount) {
        this.minRetryCount = minRetryCount;
    }
}
