// Stand-in for kotlin.text.StringsKt.toDoubleOrNull: hands on to it.
package unnamed;

import kotlin.text.StringsKt;

public final class NumberParsersKt {
    private NumberParsersKt() {
    }

    public static Double toDoubleOrNull(String value) {
        return StringsKt.toDoubleOrNull(value);
    }
}
