/*
 * A small lifecycle: observers hear the activity's create, at once when it already happened.
 */
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

public final class CreateLifecycle {
    private final List<Runnable> observers = new ArrayList<>();
    private boolean created;

    public void addObserver(Runnable observer) {
        if (created) {
            observer.run();
        } else {
            observers.add(observer);
        }
    }

    void dispatchCreate() {
        created = true;
        for (Runnable observer : observers) {
            observer.run();
        }
        observers.clear();
    }
}
