// Stand-in for the set-up step of androidx.activity's enableEdgeToEdge: applies the bar styles
// for the current dark mode.
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import androidx.activity.EdgeToEdgeImpl;
import androidx.activity.SystemBarStyle;

/**
 * Reads each bar's dark flag from the view's current resources, then passes both styles and flags
 * to EdgeToEdgeImpl.setUp.
 */
public final class SystemBarsUpdater implements Runnable {
    private final EdgeToEdgeImpl impl;
    private final SystemBarStyle statusBarStyle;
    private final SystemBarStyle navigationBarStyle;
    private final Activity activity;
    private final View view;

    public SystemBarsUpdater(EdgeToEdgeImpl impl, SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle,
            Activity activity, View view) {
        this.impl = impl;
        this.statusBarStyle = statusBarStyle;
        this.navigationBarStyle = navigationBarStyle;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        Resources resources = view.getResources();
        impl.setUp(statusBarStyle, navigationBarStyle, activity.getWindow(), view,
                statusBarStyle.detectDarkMode.isDark(resources), navigationBarStyle.detectDarkMode.isDark(resources));
    }
}
