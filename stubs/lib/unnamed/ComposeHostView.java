// Stand-in for Compose's ComposeView (Compose is an AAR-only renderer): a FrameLayout that runs
// its content when the content is set.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public final class ComposeHostView extends FrameLayout {
    public ComposeHostView(Context context) {
        super(context);
    }

    public void setParentCompositionContext(Object parent) {
    }

    public void setContent(ComposeContent content) {
        removeAllViews();
        content.compose(this);
    }
}
