// Stand-in (stubs/) for the media engine's vsync helper: counts the vsyncs it is called back for.
package render;

import android.view.Choreographer;

public class VsyncHelper implements Choreographer.VsyncCallback {
    public Choreographer choreographer;
    public int vsyncCount;

    @Override
    public void onVsync(Choreographer.FrameData data) {
        vsyncCount++;
    }
}
