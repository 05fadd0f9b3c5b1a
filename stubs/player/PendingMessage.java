// Stand-in (stubs/) for the media engine's pending message.
package player;

public class PendingMessage {
    public MessageTarget target;
    public int messageType;
    public Object payload;
    public boolean processed;
    public boolean delivered;

    public synchronized void markProcessed(boolean delivered) {
        this.delivered |= delivered;
        processed = true;
        notifyAll();
    }
}
