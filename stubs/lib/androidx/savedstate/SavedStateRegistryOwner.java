// Stand-in for androidx.savedstate.SavedStateRegistryOwner (savedstate, served only as an AAR).
package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;

public interface SavedStateRegistryOwner extends LifecycleOwner {
}
