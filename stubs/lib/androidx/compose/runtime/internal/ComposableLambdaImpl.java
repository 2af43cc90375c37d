// Stand-in for androidx.compose.runtime.internal.ComposableLambdaImpl (Compose is an AAR-only
// renderer): the root content, run against the host view it is set on.
package androidx.compose.runtime.internal;

import android.view.ViewGroup;

import java.util.function.Consumer;

public final class ComposableLambdaImpl {
    private final Object block;

    public ComposableLambdaImpl(int key, boolean tracked, Object block) {
        this.block = block;
    }

    @SuppressWarnings("unchecked")
    public void compose(ViewGroup host) {
        ((Consumer<ViewGroup>) block).accept(host);
    }
}
