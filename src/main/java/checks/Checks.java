/*
 * Argument checks.
 */
package checks;

public abstract class Checks {
    /**
     * Returns the value unchanged, so the check can wrap an assignment.
     */
    public static Object notNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
