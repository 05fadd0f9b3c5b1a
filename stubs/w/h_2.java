// Stand-in (stubs/) for the media engine's buffer-pool decoder: fills its pools from g() and h(), takes released outputs back.
package w;

import java.util.ArrayList;
import java.util.List;

public abstract class h_2 {
    public final e_2[] inputBuffers;
    public final List<f_2> availableOutputBuffers = new ArrayList<>();

    protected h_2(e_2[] inputBuffers, f_2[] outputBuffers) {
        this.inputBuffers = inputBuffers;
        for (int n = 0; n < inputBuffers.length; n++) inputBuffers[n] = g();
        for (int n = 0; n < outputBuffers.length; n++) availableOutputBuffers.add(h());
    }

    public abstract e_2 g();

    public abstract f_2 h();

    public abstract c_2 i(Throwable error);

    public abstract c_2 j(e_2 inputBuffer, f_2 outputBuffer, boolean reset);

    public void n(f_2 outputBuffer) {
        outputBuffer.d();
        availableOutputBuffers.add(outputBuffer);
    }
}
