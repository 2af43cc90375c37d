// Stand-in for kotlin.text.Regex where the code reads its compiled pattern and calls findAll.
package unnamed;

import java.util.regex.Pattern;

public final class TextRegex extends Regex {
    public final Pattern pattern;

    public TextRegex(String pattern) {
        super(pattern);
        this.pattern = compiled;
    }

    public MatchSequence findAll(CharSequence input, int startIndex) {
        return c(input, startIndex);
    }
}
