// Stand-in for Hilt's ActivityRetainedComponentManager: the activity whose view-model store keeps
// the retained view model.
package dagger.hilt.android.internal.managers;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStoreOwner;

public final class ActivityRetainedComponentManager {
    public final ViewModelStoreOwner viewModelStoreOwner;
    public final Context context;

    public ActivityRetainedComponentManager(ComponentActivity activity) {
        this.viewModelStoreOwner = activity;
        this.context = activity;
    }

    // Stand-in for Hilt's ActivityRetainedComponentViewModel: the view model that survives activity
    // recreation and keeps the holder.
    public static final class ActivityRetainedComponentViewModel {
        public final SavedStateHandleHolder savedStateHandleHolder;

        public ActivityRetainedComponentViewModel(SavedStateHandleHolder savedStateHandleHolder) {
            this.savedStateHandleHolder = savedStateHandleHolder;
        }
    }
}
