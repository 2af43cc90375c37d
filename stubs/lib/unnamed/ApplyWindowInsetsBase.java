// Stand-in for androidx.core.splashscreen.SplashScreen's Impl (served only as an AAR):
// installSplashScreen before API 31. The app has no splash theme to switch from, so installing
// changes nothing.
package unnamed;

import android.app.Activity;

public class ApplyWindowInsetsBase {
    public ApplyWindowInsetsBase(Activity activity, byte which) {
    }

    public void apply() {
    }
}
