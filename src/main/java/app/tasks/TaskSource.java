/*
 * Completes its task with a result or an exception.
 */
package app.tasks;

public final class TaskSource {
    public final Task task = new Task();

    public void setException(Exception exception) {
        task.exception = exception;
    }
}
