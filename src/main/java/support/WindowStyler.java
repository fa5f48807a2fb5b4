/*
 * Styles the window's system bars.
 */
package support;

public abstract class WindowStyler {
    public abstract void setLightStatusBars(boolean light);
}
