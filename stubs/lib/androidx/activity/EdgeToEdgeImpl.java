// Stand-in for androidx.activity's EdgeToEdgeImpl: colours the system bars with the styles' scrims.
// The subclasses below stand in for the SDK-level variants.
package androidx.activity;

import android.view.View;
import android.view.Window;

public abstract class EdgeToEdgeImpl {
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        window.setStatusBarColor(statusBarStyle.getScrim(statusBarIsDark));
        window.setNavigationBarColor(navigationBarStyle.getScrim(navigationBarIsDark));
    }

    public void adjustLayoutInDisplayCutoutMode(Window window) {
    }
}
