// Stand-in (stubs/) for the media engine's network-type listener.
package bandwidth;

public class NetworkListener {
    public BandwidthEstimator estimator;
}
