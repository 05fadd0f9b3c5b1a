// Stand-in (stubs/) for the media engine's event dispatcher: keeps what it dispatches.
package session;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
    public final List<Object> dispatched = new ArrayList<>();

    public void dispatch(Object event) {
        dispatched.add(event);
    }
}
