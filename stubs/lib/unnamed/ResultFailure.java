// Stand-in for kotlin.Result.Failure (the failed side of runCatching): holds the exception.
package unnamed;

public final class ResultFailure {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }
}
