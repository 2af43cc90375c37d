// Stand-in for Hilt's DefaultViewModelFactories.ActivityEntryPoint: the activity component's
// view-model keys.
package unnamed;

public interface ViewModelEntryPoint {
    ViewModelKeys viewModelKeys();
}
