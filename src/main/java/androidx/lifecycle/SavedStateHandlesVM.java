/*
 * The view model that holds saved-state handles.
 */
package androidx.lifecycle;

public final class SavedStateHandlesVM {
}
