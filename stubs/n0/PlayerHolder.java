// Stand-in (stubs/) for the media engine's player holder.
package n0;

import x.PlayerWrapper;

public class PlayerHolder {
    public PlayerWrapper wrapper;
}
