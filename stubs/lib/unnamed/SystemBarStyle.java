// Stand-in for androidx.activity.SystemBarStyle.auto: a light and a dark scrim, chosen by the
// dark-mode detector.
package unnamed;

public final class SystemBarStyle {
    final int lightScrim;
    final int darkScrim;
    final DarkModeDetector detectDarkMode;

    public SystemBarStyle(int lightScrim, int darkScrim, DarkModeDetector detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detectDarkMode = detectDarkMode;
    }

    int scrim(boolean dark) {
        return dark ? darkScrim : lightScrim;
    }
}
