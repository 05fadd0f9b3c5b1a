/*
 * Holds one head, body and tail component together, in fields fixed when constructed.
 */
package app.keys;

public final class ComponentBundle {
    public final HeadComponent first;
    public final BodyComponent second;
    public final TailComponent third;
    /**
     * Stores each argument as given; no null checks are made.
     */
    public ComponentBundle(HeadComponent first, BodyComponent second, TailComponent third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
