/*
 * Receives a task's result.
 */
package async;

public interface ResultCallback {
    void onResult(Object result);
}
