// Stand-in for androidx.activity.contextaware.OnContextAvailableListener: told by the
// ContextAwareHelper once the activity's context is available.
package androidx.activity.contextaware;

import android.content.Context;

public interface OnContextAvailableListener {
    void onContextAvailable(Context context);
}
