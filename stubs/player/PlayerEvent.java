// Stand-in (stubs/) for the media engine's player event.
package player;

public final class PlayerEvent {
    public final int type;

    public PlayerEvent(int type) {
        this.type = type;
    }
}
