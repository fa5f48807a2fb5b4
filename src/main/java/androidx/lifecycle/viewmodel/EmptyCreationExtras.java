/*
 * Empty creation extras; INSTANCE is the shared instance.
 */
package androidx.lifecycle.viewmodel;

public final class EmptyCreationExtras extends CreationExtras {
    public static final EmptyCreationExtras INSTANCE = new EmptyCreationExtras();
}
