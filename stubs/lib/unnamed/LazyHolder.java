// Stand-in for Hilt's ApplicationComponentManager: creates the application component once, on
// first use, from the supplier it is given.
package unnamed;

import javax.inject.Provider;

public final class LazyHolder {
    private final Provider<?> supplier;
    private volatile Object component;

    public LazyHolder(Provider<?> supplier) {
        this.supplier = supplier;
    }

    public Object get() {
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
