// Stand-in (stubs/) for the media engine's player core: its context, audio session id, output surface and renderer messages.
package player;

import android.content.Context;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import util.ThreadedValue;

public class PlayerCore {
    public Context context;
    public ThreadedValue audioSessionState;
    public Surface outputSurface;
    /** Each renderer message as {trackType, messageType, payload}. */
    public final List<Object[]> rendererMessages = new ArrayList<>();

    public void sendRendererMessage(int trackType, int messageType, Object payload) {
        rendererMessages.add(new Object[]{trackType, messageType, payload});
    }

    public void setOutputSurface(Surface surface) {
        outputSurface = surface;
    }
}
