// Stand-in for androidx.lifecycle.ViewModelProvider.Factory.
package unnamed;

import kotlin.reflect.KClass;

public interface ViewModelFactory {
    Object create(KClass<?> modelClass, CreationExtras extras);
}
