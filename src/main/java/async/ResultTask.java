/*
 * Work that gives a result.
 */
package async;

public interface ResultTask {
    Object call() throws Exception;
}
