// Stand-in (stubs/) for the media engine's player wrapper.
package player;

public class PlayerWrapper {
    public VideoPlayer player;
}
