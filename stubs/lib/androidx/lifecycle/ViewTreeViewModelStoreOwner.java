// Stand-in for androidx.lifecycle.ViewTreeViewModelStoreOwner (lifecycle-viewmodel, served only as an AAR):
// the owner is kept in a keyed tag of a view and found from any view below it.
package androidx.lifecycle;

import android.view.View;

import unnamed.ViewTreeTags;

public final class ViewTreeViewModelStoreOwner {
    private static final int KEY = 0x7f0f0002;

    private ViewTreeViewModelStoreOwner() {
    }

    public static void set(View view, ViewModelStoreOwner owner) {
        view.setTag(KEY, owner);
    }

    public static ViewModelStoreOwner get(View view) {
        return (ViewModelStoreOwner) ViewTreeTags.find(view, KEY);
    }
}
