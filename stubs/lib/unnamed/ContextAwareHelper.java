// Stand-in for androidx.activity.contextaware.ContextAwareHelper: tells its listeners once the
// activity's context is available.
package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextAwareHelper {
    public interface Listener {
        void onContextAvailable(Context context);
    }

    public ComponentActivityBase context;
    public final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    void dispatchOnContextAvailable(ComponentActivityBase available) {
        context = available;
        for (Listener listener : listeners) {
            listener.onContextAvailable(available);
        }
    }
}
