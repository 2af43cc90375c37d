// Stand-in for kotlin.jvm.internal.Intrinsics (null-safe equality): hands on to it.
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class AppIntrinsics {
    private AppIntrinsics() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static int compare(int first, int second) {
        return Intrinsics.compare(first, second);
    }
}
