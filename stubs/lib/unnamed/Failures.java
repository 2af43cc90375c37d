// Stand-in for the bodies of Kotlin's require(...) { message } and error(message): each throws.
package unnamed;

public final class Failures {
    private Failures() {
    }

    public static void failRequirement(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
