/*
 * The outcome of a send: status 1 OK (waitMillis until the next call), 2 transient failure,
 * 3 rejected.
 */
package backend;

public final class SendResult {
    public final int status;
    public final long waitMillis;

    public SendResult(int status, long waitMillis) {
        this.status = status;
        this.waitMillis = waitMillis;
    }
}
