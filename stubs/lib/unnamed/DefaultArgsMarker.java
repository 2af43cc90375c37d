// Stand-in for kotlin.jvm.internal.DefaultConstructorMarker: the marker parameter of default-argument
// bridges; callers pass null.
package unnamed;

public final class DefaultArgsMarker {
    private DefaultArgsMarker() {
    }
}
