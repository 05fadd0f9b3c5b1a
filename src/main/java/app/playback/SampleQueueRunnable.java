/*
 * Runs one of two jobs on a sample stream wrapper: mode 0 only refreshes its state, while any
 * other mode first resets every sample queue to the wrapper's resetPositionUs and sets
 * hasResetQueues, so the following updateState call sees the reset queues.
 */
package app.playback;

public final class SampleQueueRunnable implements Runnable {
    public final int mode;
    public final SampleStreamWrapper queue;

    public SampleQueueRunnable(SampleStreamWrapper wrapper, int mode) {
        this.mode = mode;
        this.queue = wrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.queue.updateState();
                break;
            default:
                SampleStreamWrapper wrapper = this.queue;
                for (WrapperSampleQueue sampleQueue : wrapper.sampleQueues) {
                    sampleQueue.resetTo(wrapper.resetPositionUs);
                }
                wrapper.hasResetQueues = true;
                wrapper.updateState();
                break;
        }
    }
}
