// Stand-in (stubs/) for the media engine's frame tracker: frames announced and not yet handled.
package render;

public class FrameTracker {
    public int pendingFrames;

    public void notifyUpdate() {
        pendingFrames++;
    }
}
