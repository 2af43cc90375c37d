// Stand-in for androidx.lifecycle.viewmodel.MutableCreationExtras.
package androidx.lifecycle.viewmodel;

/**
 * Keys are plain strings here, not androidx's typed CreationExtras.Key.
 */
public final class MutableCreationExtras extends CreationExtras {
    public void set(String key, Object value) {
        values.put(key, value);
    }
}
