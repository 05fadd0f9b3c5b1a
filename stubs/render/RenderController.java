// Stand-in (stubs/) for the media engine's render controller.
package render;

public class RenderController {
    public FrameTracker callback;
}
