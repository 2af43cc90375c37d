// Stand-in for Kotlin's collection precondition failures: each throws.
package unnamed;

import java.util.NoSuchElementException;

public final class Diagnostics {
    private Diagnostics() {
    }

    public static void noSuchElement(String message) {
        throw new NoSuchElementException(message);
    }
}
