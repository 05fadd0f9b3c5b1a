// Stand-in (stubs/) for the media engine's session monitor.
package engine;

import player.PlayerHost;

public class SessionMonitor {
    public PlayerHost host;
    public long elapsedMs;
}
