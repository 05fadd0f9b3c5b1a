// Stand-in (stubs/) for the media engine's player holder.
package player;

public class PlayerHolder {
    public PlayerWrapper wrapper;
}
