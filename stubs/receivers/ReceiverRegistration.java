// Stand-in (stubs/) for the media engine's broadcast receiver registration.
package receivers;

import android.content.Context;

import common.PlaybackReceiver;

public class ReceiverRegistration {
    public Context context;
    public PlaybackReceiver receiver;
}
