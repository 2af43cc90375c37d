// Part of the androidx view-tree owner stand-ins: finds a keyed tag on a view or the nearest
// view above it.
package unnamed;

import android.view.View;
import android.view.ViewParent;

public final class ViewTreeTags {
    private ViewTreeTags() {
    }

    public static Object find(View view, int key) {
        Object found = view.getTag(key);
        ViewParent parent = view.getParent();
        while (found == null && parent instanceof View) {
            found = ((View) parent).getTag(key);
            parent = parent.getParent();
        }
        return found;
    }
}
