// Stand-in for kotlin.collections.builders.MapBuilder (buildMap): b() is its build().
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder extends LinkedHashMap<String, String> {
    public Map<String, String> b() {
        return Collections.unmodifiableMap(this);
    }
}
