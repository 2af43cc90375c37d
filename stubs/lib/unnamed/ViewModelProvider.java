// Stand-in for androidx.lifecycle.ViewModelProvider: returns the stored view model for a key, or
// creates and stores one through the factory.
package unnamed;

public final class ViewModelProvider {
    private final ViewModelStore store;
    private final ViewModelFactory factory;
    private final CreationExtras extras;

    public ViewModelProvider(ViewModelStore store, ViewModelFactory factory, CreationExtras extras) {
        this.store = store;
        this.factory = factory;
        this.extras = extras;
    }

    public Object get(KClassRef modelClass, String key) {
        Object model = store.get(key);
        if (modelClass.getJavaClass().isInstance(model)) {
            return model;
        }
        model = factory.create(modelClass, extras);
        store.put(key, model);
        return model;
    }
}
