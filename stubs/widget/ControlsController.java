// Stand-in (stubs/) for the player UI's controls controller.
package widget;

public class ControlsController {
    public boolean visible = true;

    public void updateVisibility(boolean visible) {
        this.visible = visible;
    }
}
