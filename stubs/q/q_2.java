// Stand-in (stubs/) for the media engine's image format: tile counts, -1 when unset.
package q;

public class q_2 {
    public int N = -1;
    public int O = -1;
}
