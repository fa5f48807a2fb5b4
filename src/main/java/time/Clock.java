/*
 * A source of the time in milliseconds.
 */
package time;

public interface Clock {
    long getTime();
}
