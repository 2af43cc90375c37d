// Stand-in for androidx.lifecycle.ViewTreeLifecycleOwner (lifecycle-runtime, served only as an AAR):
// the owner is kept in a keyed tag of a view and found from any view below it.
package androidx.lifecycle;

import android.view.View;

import unnamed.ViewTreeTags;

public final class ViewTreeLifecycleOwner {
    private static final int KEY = 0x7f0f0001;

    private ViewTreeLifecycleOwner() {
    }

    public static void set(View view, LifecycleOwner owner) {
        view.setTag(KEY, owner);
    }

    public static LifecycleOwner get(View view) {
        return (LifecycleOwner) ViewTreeTags.find(view, KEY);
    }
}
