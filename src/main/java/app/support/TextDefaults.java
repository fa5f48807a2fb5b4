/*
 * Shared text constants.
 */
package app.support;

public abstract class TextDefaults {
    public static final int MARKER = 0;
}
