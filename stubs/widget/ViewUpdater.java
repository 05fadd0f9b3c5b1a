// Stand-in (stubs/) for the player UI's view updater: counts its refreshes.
package widget;

public class ViewUpdater {
    public int refreshCount;

    public void refresh() {
        refreshCount++;
    }
}
