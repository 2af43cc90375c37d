// Stand-in for kotlin.collections.EmptyMap (its INSTANCE, renamed g by R8): Kotlin's emptyMap().
package unnamed;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class EmptyMap {
    @SuppressWarnings("rawtypes")
    public static final Map g = MapsKt.emptyMap();

    private EmptyMap() {
    }
}
