/*
 * Runnable that hands a result to a callback (kind 10).
 */
package async;

public final class ResultDelivery implements Runnable {
    public final ResultCallback callback;
    public final Object result;
    public final int kind;

    public ResultDelivery(ResultCallback callback, Object result, int kind) {
        this.callback = callback;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onResult(result);
    }
}
