// Stand-in for androidx.lifecycle.viewmodel.internal.ViewModelProviders: the default creation
// extras of a view-model store owner.
package androidx.lifecycle.viewmodel.internal;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class ViewModelProviders {
    private ViewModelProviders() {
    }

    public static CreationExtras getDefaultCreationExtras(Object owner) {
        return owner instanceof ComponentActivity
                ? ((ComponentActivity) owner).getDefaultViewModelCreationExtras()
                : new CreationExtras();
    }
}
