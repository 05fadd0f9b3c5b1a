// Stand-in (stubs/) for the media engine's network-change notification.
package util;

import java.lang.ref.WeakReference;

import bandwidth.NetworkListener;

public class NetworkChangeTask {
    public WeakReference<NetworkListener> listenerRef;
    public NetworkMonitor networkMonitor;
}
