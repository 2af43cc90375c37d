// Stand-in for Hilt's ActivityComponentManager: builds the activity's component once, from the
// application's component.
package unnamed;

import androidx.activity.ComponentActivity;

import dagger.hilt.internal.GeneratedComponentManager;

import com.github.privavel.myhotpot.MainActivity;

public final class ActivityComponent {
    public final ActivityRetainedManager retainedManager;
    public final ComponentActivity activity;
    public ViewModelHolder holder;
    private Object component;

    public ActivityComponent(MainActivity activity) {
        this.retainedManager = new ActivityRetainedManager(activity);
        this.activity = activity;
    }

    public synchronized Object generatedComponent() {
        if (component == null) {
            Object application = ((GeneratedComponentManager<?>) activity.getApplication()).generatedComponent();
            component = new ActivityComponentImpl((ApplicationComponent) application, retainedManager);
        }
        return component;
    }
}
