// Stand-in for Hilt's ApplicationComponentManager: creates the application component once, on
// first use, from the supplier it is given.
package dagger.hilt.android.internal.managers;

import dagger.hilt.internal.GeneratedComponentManager;

import javax.inject.Provider;

public final class ApplicationComponentManager implements GeneratedComponentManager<Object> {
    private final Provider<?> supplier;
    private volatile Object component;

    public ApplicationComponentManager(Provider<?> supplier) {
        this.supplier = supplier;
    }

    @Override
    public Object generatedComponent() {
        if (component == null) {
            synchronized (this) {
                if (component == null) {
                    component = supplier.get();
                }
            }
        }
        return component;
    }
}
