// Stand-in for kotlin.text.CharsKt.isWhitespace: hands on to it.
package unnamed;

import kotlin.text.CharsKt;

public final class CharRules {
    private CharRules() {
    }

    public static boolean isWhitespace(char character) {
        return CharsKt.isWhitespace(character);
    }
}
