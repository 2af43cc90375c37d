// Stand-in for androidx.savedstate.ViewTreeSavedStateRegistryOwner (savedstate, served only as an AAR):
// the owner is kept in a keyed tag of a view and found from any view below it.
package androidx.savedstate;

import android.view.View;

import unnamed.ViewTreeTags;

public final class ViewTreeSavedStateRegistryOwner {
    private static final int KEY = 0x7f0f0003;

    private ViewTreeSavedStateRegistryOwner() {
    }

    public static void set(View view, SavedStateRegistryOwner owner) {
        view.setTag(KEY, owner);
    }

    public static SavedStateRegistryOwner get(View view) {
        return (SavedStateRegistryOwner) ViewTreeTags.find(view, KEY);
    }
}
