// Stand-in for the stdlib's published helpers kotlin.io.CloseableKt.closeFinally (the end of use {})
// and kotlin.text.CharsKt.checkRadix: hands on to them.
package unnamed;

import java.io.Closeable;

import kotlin.io.CloseableKt;
import kotlin.text.CharsKt;

public final class KotlinRuntime {
    private KotlinRuntime() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static int checkRadix(int radix) {
        return CharsKt.checkRadix(radix);
    }
}
