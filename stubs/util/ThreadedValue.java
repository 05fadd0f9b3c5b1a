// Stand-in (stubs/) for the media engine's value kept on two threads: the app's copy and the worker's.
package util;

public class ThreadedValue {
    public HandlerWrapper appHandler;
    public HandlerWrapper workerHandler;
    public Object appValue;
    public Object workerValue;
}
