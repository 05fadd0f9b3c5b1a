// Stand-in (stubs/) for the language runtime's collection helpers.
package collections;

import java.util.Collection;

public final class RangeUtil {
    /** The size of a collection, or 10 for any other iterable. */
    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
