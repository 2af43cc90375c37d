// Stand-in for kotlin.ranges.RangesKt.coerceIn: hands on to it.
package unnamed;

import kotlin.ranges.RangesKt;

public final class RangeUtilsKt {
    private RangeUtilsKt() {
    }

    public static int coerceIn(int value, int minimum, int maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }
}
