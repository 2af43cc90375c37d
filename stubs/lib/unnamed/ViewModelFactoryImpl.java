// Stand-in for the factory in Hilt's ActivityRetainedComponentManager (an anonymous class there):
// creates the retained view model with a holder of the given extras.
package unnamed;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedComponentViewModel;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import kotlin.reflect.KClass;

public final class ViewModelFactoryImpl implements ViewModelProvider.Factory {
    public ViewModelFactoryImpl(Context context, byte which) {
    }

    @Override
    public Object create(KClass<?> modelClass, CreationExtras extras) {
        return new ActivityRetainedComponentViewModel(new SavedStateHandleHolder(extras));
    }
}
