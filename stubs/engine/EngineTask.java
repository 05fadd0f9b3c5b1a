// Stand-in (stubs/) for a media engine task: runs the work it is given.
package engine;

public class EngineTask {
    public final Runnable work;

    public EngineTask(Runnable work) {
        this.work = work;
    }

    public void execute() {
        work.run();
    }
}
