// Stand-in for androidx.lifecycle.viewmodel.CreationExtras: the values a view-model factory is
// given when it creates a view model.
package androidx.lifecycle.viewmodel;

import java.util.HashMap;
import java.util.Map;

public class CreationExtras {
    final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }
}
