// Stand-in (stubs/) for the media engine's sliding window of bandwidth samples.
package bandwidth;

import java.util.ArrayList;

public class SlidingSamples {
    public final ArrayList<long[]> entries = new ArrayList<>();
    public int sortOrder = -1;
    public int nextIndex;
    public int totalWeight;
}
