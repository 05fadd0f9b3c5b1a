// Stand-in (stubs/) for the language runtime's failed result.
package outcome;

public final class FailedResult {
    public final Throwable exception;

    public FailedResult(Throwable exception) {
        this.exception = exception;
    }
}
