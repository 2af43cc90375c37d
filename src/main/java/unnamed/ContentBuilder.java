package unnamed;

import android.view.ViewGroup;

import com.github.privavel.myhotpot.MainActivity;

import java.util.function.Consumer;

/**
 * The app's root content, set by MainActivity on its compose host.
 */
public final class ContentBuilder implements Consumer<ViewGroup> {
    private final MainActivity activity;

    public ContentBuilder(MainActivity activity, byte id) {
        this.activity = activity;
    }

    @Override
    public void accept(ViewGroup host) {
    }
}
