// Stand-in (stubs/) for the media engine's playlist refresher: counts its refreshes.
package playlist;

public class PlaylistRefresher {
    public int refreshCount;

    public void refresh() {
        refreshCount++;
    }
}
