// Stand-in for Hilt's ActivityRetainedComponentViewModel: the view model that survives activity
// recreation and keeps the holder.
package unnamed;

public final class ActivityViewModel {
    public final ViewModelHolder holder;

    public ActivityViewModel(ViewModelHolder holder) {
        this.holder = holder;
    }
}
