// Stand-in for androidx.core.splashscreen.SplashScreen (served only as an AAR): its install step.
// The app has no splash theme to switch from, so installing changes nothing.
package androidx.core.splashscreen;

import android.app.Activity;

public final class SplashScreen {
    private SplashScreen() {
    }

    // SplashScreen.Impl: installSplashScreen before API 31.
    public static class Impl {
        public Impl(Activity activity, byte which) {
        }

        public void install() {
        }
    }

    // SplashScreen.Impl31: the platform splash screen of API 31 and later, which needs no set-up
    // without a splash theme.
    public static final class Impl31 extends Impl {
        public Impl31(Activity activity) {
            super(activity, (byte) 31);
        }
    }
}
