// Stand-in for kotlin.text.Regex under the member names R8 gave it (a containsMatchIn, b find,
// c findAll, g replace with a transform, h replace): a java.util.regex pattern.
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;
import kotlin.text.RegexOption;

public class Regex {
    protected final Pattern compiled;

    public Regex(String pattern) {
        this.compiled = Pattern.compile(pattern);
    }

    public Regex(String pattern, RegexOption option) {
        this.compiled = Pattern.compile(pattern, option.getValue());
    }

    public boolean a(CharSequence input) {
        return compiled.matcher(input).find();
    }

    public static MatchResult b(Regex regex, CharSequence input) {
        return RegexUtilsKt.findNext(regex.compiled.matcher(input), 0, input);
    }

    public MatchSequence c(CharSequence input, int startIndex) {
        Function0<RegexMatch> first = () -> RegexUtilsKt.findNext(compiled.matcher(input), startIndex, input);
        Function1<RegexMatch, RegexMatch> next = RegexMatch::next;
        return new MatchSequence(SequencesKt.generateSequence(first, next));
    }

    public CharSequence g(CharSequence input, Function1<? super MatchItem, ? extends CharSequence> transform) {
        Matcher matcher = compiled.matcher(input);
        StringBuilder result = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            result.append(input, last, matcher.start()).append(transform.invoke(new RegexMatch(matcher, input)));
            last = matcher.end();
        }
        return result.append(input, last, input.length());
    }

    public String h(CharSequence input, String replacement) {
        return compiled.matcher(input).replaceAll(replacement);
    }
}
