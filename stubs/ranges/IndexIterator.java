// Stand-in (stubs/) for the language runtime's integer range iterator.
package ranges;

import java.util.Iterator;

public final class IndexIterator implements Iterator<Integer> {
    private final int end;
    private int next;
    public boolean hasNext;

    public IndexIterator(int start, int end) {
        this.next = start;
        this.end = end;
        this.hasNext = start < end;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        return nextInt();
    }

    public int nextInt() {
        if (!hasNext) throw new java.util.NoSuchElementException();
        hasNext = next + 1 < end;
        return next++;
    }
}
