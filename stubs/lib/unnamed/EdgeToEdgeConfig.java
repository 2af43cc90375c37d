// Stand-in for androidx.activity.EdgeToEdge's defaults: the scrims and the cached impl.
package unnamed;

import android.graphics.Color;

public final class EdgeToEdgeConfig {
    public static final int defaultLightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF);
    public static final int defaultDarkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
    public static EdgeToEdgeImpl impl;

    private EdgeToEdgeConfig() {
    }
}
