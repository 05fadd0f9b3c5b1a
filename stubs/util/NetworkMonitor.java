// Stand-in (stubs/) for the media engine's network type monitor.
package util;

public class NetworkMonitor {
    public int networkType;

    public int getNetworkType() {
        return networkType;
    }
}
