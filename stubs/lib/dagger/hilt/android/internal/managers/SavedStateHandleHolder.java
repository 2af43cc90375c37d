// Stand-in for Hilt's SavedStateHandleHolder: the creation extras of the activity that owns the
// retained view model; extras may be set only when the holder was made with extras.
package dagger.hilt.android.internal.managers;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class SavedStateHandleHolder {
    public CreationExtras extras;
    public final boolean extrasAllowed;

    public SavedStateHandleHolder(CreationExtras extras) {
        this.extras = extras;
        this.extrasAllowed = extras != null;
    }
}
