// Stand-in (stubs/) for the media engine's player host.
package player;

import analytics.AnalyticsCollector;
import engine.EngineController;

public class PlayerHost {
    public AnalyticsCollector analyticsCollector;
    public EngineController controller;
}
