// Stand-in for kotlin.collections.MapsKt.mapOf(vararg pairs): hands on to it.
package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapBuildersKt {
    private MapBuildersKt() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> mapOf(HeaderPair[] pairs) {
        Pair<String, String>[] converted = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = pairs[i].toPair();
        }
        return MapsKt.mapOf(converted);
    }
}
