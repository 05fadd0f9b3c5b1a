// Stand-in (stubs/) for the language runtime's intrinsics.
package a3;

import java.util.Objects;

public final class Preconditions {
    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Throws for a property read before it was initialized. */
    public static void message(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }
}
