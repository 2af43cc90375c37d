// Stand-in for androidx.activity.SystemBarStyle.auto: a light and a dark scrim, chosen by the
// dark-mode detector.
package androidx.activity;

import unnamed.DarkModeDetector;

public final class SystemBarStyle {
    final int lightScrim;
    final int darkScrim;
    public final DarkModeDetector detectDarkMode;

    public SystemBarStyle(int lightScrim, int darkScrim, DarkModeDetector detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detectDarkMode = detectDarkMode;
    }

    int getScrim(boolean dark) {
        return dark ? darkScrim : lightScrim;
    }
}
