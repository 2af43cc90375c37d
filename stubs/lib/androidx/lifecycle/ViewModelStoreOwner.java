// Stand-in for androidx.lifecycle.ViewModelStoreOwner (lifecycle-viewmodel, served only as an AAR).
package androidx.lifecycle;

import unnamed.ViewModelStore;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
