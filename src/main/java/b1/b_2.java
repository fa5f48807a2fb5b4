/*
 * Extras handed to a view model factory.
 */
package b1;

public class b_2 {
}
