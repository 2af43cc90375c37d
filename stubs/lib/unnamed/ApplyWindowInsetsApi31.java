// Stand-in for androidx.core.splashscreen.SplashScreen's Impl31: the platform splash screen of
// API 31 and later, which needs no set-up without a splash theme.
package unnamed;

import android.app.Activity;

public final class ApplyWindowInsetsApi31 extends ApplyWindowInsetsBase {
    public ApplyWindowInsetsApi31(Activity activity) {
        super(activity, (byte) 31);
    }
}
