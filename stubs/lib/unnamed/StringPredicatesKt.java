// Stand-in for kotlin.text.StringsKt.toIntOrNull (radix first here): hands on to it.
package unnamed;

import kotlin.text.StringsKt;

public final class StringPredicatesKt {
    private StringPredicatesKt() {
    }

    public static Integer toIntOrNull(int radix, String value) {
        return StringsKt.toIntOrNull(value, radix);
    }
}
