// Stand-in for androidx.lifecycle's default-creation-extras lookup of a view-model store owner.
package unnamed;

public final class ViewModelOwnerUtil {
    private ViewModelOwnerUtil() {
    }

    public static CreationExtras defaultCreationExtras(Object owner) {
        return owner instanceof ComponentActivityBase
                ? ((ComponentActivityBase) owner).getDefaultCreationExtras()
                : new CreationExtras();
    }
}
