/*
 * A task's outcome: the result or the exception it was given.
 */
package app.tasks;

public final class Task {
    public Object result;
    public Exception exception;

    public void setResult(Object result) {
        this.result = result;
    }
}
