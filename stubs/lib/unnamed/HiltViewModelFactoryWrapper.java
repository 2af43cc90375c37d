// Stand-in for Hilt's HiltViewModelFactory: a class among the view-model keys comes from the
// view-model component's providers, any other from the default factory.
package unnamed;

import java.util.Map;

import javax.inject.Provider;

public final class HiltViewModelFactoryWrapper implements ViewModelFactory {
    private final ViewModelKeys keys;
    private final ViewModelFactory delegate;
    private final Provider<?> viewModelComponent;

    public HiltViewModelFactoryWrapper(ViewModelKeys keys, ViewModelFactory delegate, Provider<?> viewModelComponent) {
        this.keys = keys;
        this.delegate = delegate;
        this.viewModelComponent = viewModelComponent;
    }

    @Override
    public Object create(KClassRef modelClass, CreationExtras extras) {
        if (keys.contains(modelClass.getJavaClass())) {
            Map<?, ?> providers = (Map<?, ?>) viewModelComponent.get();
            return ((Provider<?>) providers.get(modelClass.getJavaClass())).get();
        }
        return delegate.create(modelClass, extras);
    }
}
