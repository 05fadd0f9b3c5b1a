// Stand-in (stubs/) for the language runtime's unit result.
package outcome;

public final class Done {
    public static final Done INSTANCE = new Done();
}
