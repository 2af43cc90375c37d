// Stand-in for Compose's ComposableLambdaImpl (Compose is an AAR-only renderer): the root content,
// run against the host view it is set on.
package unnamed;

import android.view.ViewGroup;

import java.util.function.Consumer;

public final class ComposeContent {
    private final Object block;

    public ComposeContent(int key, boolean tracked, Object block) {
        this.block = block;
    }

    @SuppressWarnings("unchecked")
    void compose(ViewGroup host) {
        ((Consumer<ViewGroup>) block).accept(host);
    }
}
