// Stand-in (stubs/) for the media engine's message target.
package player;

public interface MessageTarget {
    void handleMessage(int messageType, Object payload) throws PlayerError;
}
