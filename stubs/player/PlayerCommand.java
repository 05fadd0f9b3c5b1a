// Stand-in (stubs/) for the media engine's player command: a command type and its value.
package player;

public final class PlayerCommand {
    public final int type;
    public final boolean value;

    public PlayerCommand(int type, boolean value) {
        this.type = type;
        this.value = value;
    }
}
