// Stand-in for Hilt's HiltViewModelFactory: a class among the view-model keys comes from the
// view-model component's providers, any other from the default factory.
package dagger.hilt.android.internal.lifecycle;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.Map;

import javax.inject.Provider;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import unnamed.ViewModelKeys;

public final class HiltViewModelFactory implements ViewModelProvider.Factory {
    // Stand-in for HiltViewModelFactory.ActivityCreatorEntryPoint: the activity component's
    // view-model keys.
    public interface ActivityCreatorEntryPoint {
        ViewModelKeys getViewModelKeys();
    }

    private final ViewModelKeys keys;
    private final ViewModelProvider.Factory delegate;
    private final Provider<?> viewModelComponent;

    public HiltViewModelFactory(ViewModelKeys keys, ViewModelProvider.Factory delegate, Provider<?> viewModelComponent) {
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
