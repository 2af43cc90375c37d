// Stand-in for Hilt's ActivityComponentManager: builds the activity's component once, from the
// application's component.
package dagger.hilt.android.internal.managers;

import androidx.activity.ComponentActivity;

import dagger.hilt.internal.GeneratedComponentManager;

import unnamed.ActivityComponentImpl;
import unnamed.ApplicationComponent;

/**
 * Builds the activity component once, under a lock; unlike Hilt, it skips the checks that the
 * application is a Hilt application, which throw IllegalStateException there.
 */
public final class ActivityComponentManager implements GeneratedComponentManager<Object> {
    public final ActivityRetainedComponentManager activityRetainedComponentManager;
    public final ComponentActivity activity;
    public SavedStateHandleHolder savedStateHandleHolder;
    private Object component;

    public ActivityComponentManager(ComponentActivity activity) {
        this.activityRetainedComponentManager = new ActivityRetainedComponentManager(activity);
        this.activity = activity;
    }

    @Override
    public synchronized Object generatedComponent() {
        if (component == null) {
            Object application = ((GeneratedComponentManager<?>) activity.getApplication()).generatedComponent();
            component = new ActivityComponentImpl((ApplicationComponent) application, activityRetainedComponentManager);
        }
        return component;
    }
}
