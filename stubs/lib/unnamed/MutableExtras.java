// Stand-in for androidx.lifecycle.viewmodel.MutableCreationExtras.
package unnamed;

public final class MutableExtras extends CreationExtras {
    public void set(String key, Object value) {
        values.put(key, value);
    }
}
