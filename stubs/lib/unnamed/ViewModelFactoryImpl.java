// Stand-in for the factory in Hilt's ActivityRetainedComponentManager: creates the retained
// view model with a holder of the given extras.
package unnamed;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

public final class ViewModelFactoryImpl implements ViewModelProvider.Factory {
    public ViewModelFactoryImpl(Activity activity, byte which) {
    }

    @Override
    public Object create(KClass<?> modelClass, CreationExtras extras) {
        return new ActivityViewModel(new ViewModelHolder(extras));
    }
}
