// Stand-in for the data-class hashCode steps that R8 outlined: one field folded into the hash.
package unnamed;

public final class HashCodes {
    private HashCodes() {
    }

    public static int combineString(int accumulator, int multiplier, String value) {
        return (accumulator + value.hashCode()) * multiplier;
    }

    public static int combineLong(int accumulator, long value, int multiplier) {
        return (accumulator + Long.hashCode(value)) * multiplier;
    }
}
