// Stand-in (stubs/) for the media engine's surface listener.
package player;

public class SurfaceListener {
    public PlayerCore owner;
}
