/*
 * Value key pairing an int index with a flag; two keys are equal only when both index and flag
 * match, so it can serve as a hash map key.
 */
package app.keys;

public final class IndexFlagKey {
    public final int index;
    public final boolean enabled;
    public IndexFlagKey(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IndexFlagKey that = (IndexFlagKey) o;
        if (index == that.index) {
            return enabled == that.enabled;
        }

        return false;
    }
    @Override
    public final int hashCode() {
        int result = index;
        // For example, index 3 with enabled true gives 31*3+1 = 94.
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
