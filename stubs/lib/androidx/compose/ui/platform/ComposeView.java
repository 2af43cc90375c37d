// Stand-in for androidx.compose.ui.platform.ComposeView (Compose is an AAR-only renderer): a
// FrameLayout that runs its content when the content is set.
package androidx.compose.ui.platform;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public final class ComposeView extends FrameLayout {
    public ComposeView(Context context) {
        super(context);
    }

    public void setParentCompositionContext(Object parent) {
    }

    public void setContent(ComposableLambdaImpl content) {
        removeAllViews();
        content.compose(this);
    }
}
