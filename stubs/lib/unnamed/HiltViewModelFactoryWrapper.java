// Stand-in for Hilt's HiltViewModelFactory: a class among the view-model keys comes from the
// view-model component's providers, any other from the default factory.
package unnamed;

import java.util.Map;

import javax.inject.Provider;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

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
    public Object create(KClass<?> modelClass, CreationExtras extras) {
        if (keys.contains(JvmClassMappingKt.getJavaClass(modelClass))) {
            Map<?, ?> providers = (Map<?, ?>) viewModelComponent.get();
            return ((Provider<?>) providers.get(JvmClassMappingKt.getJavaClass(modelClass))).get();
        }
        return delegate.create(modelClass, extras);
    }
}
