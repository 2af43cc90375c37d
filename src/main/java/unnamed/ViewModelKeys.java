package unnamed;

import java.util.Set;

/**
 * The view-model classes that the view-model component creates.
 */
public final class ViewModelKeys {
    private final Set<Class<?>> classes;

    public ViewModelKeys(Set<Class<?>> classes) {
        this.classes = classes;
    }

    public boolean contains(Class<?> modelClass) {
        return classes.contains(modelClass);
    }
}
