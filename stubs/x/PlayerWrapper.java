// Stand-in (stubs/) for the media engine's player wrapper.
package x;

public class PlayerWrapper {
    public VideoPlayer player;
}
