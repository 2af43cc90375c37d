// Stand-in for Hilt's ActivityRetainedComponentManager: the activity whose view-model store keeps
// the retained view model.
package unnamed;

import androidx.activity.ComponentActivity;

import com.github.privavel.myhotpot.MainActivity;

public final class ActivityRetainedManager {
    public final ComponentActivity owner;
    public final MainActivity activity;

    public ActivityRetainedManager(MainActivity activity) {
        this.owner = activity;
        this.activity = activity;
    }
}
