/*
 * Extras handed to a view model factory.
 */
package androidx.lifecycle.viewmodel;

public class CreationExtras {
}
