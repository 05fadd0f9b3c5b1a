// Stand-in (stubs/) for the media engine's decoder output buffer: flags, time and skipped state.
package w;

public abstract class f_2 {
    public int f;
    public long g;
    public boolean h;

    public abstract void d();

    public abstract void e();
}
