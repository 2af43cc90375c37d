package com.github.privavel.myhotpot.data.remote.duanju;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CollectionUtilsKt;
import unnamed.EmptyMap;
import unnamed.FailureCallback;
import unnamed.FilteredSequence;
import unnamed.ListBuildersKt;
import unnamed.ListPlusKt;
import unnamed.MapBuilder;
import unnamed.MatchGroups;
import unnamed.MatchItem;
import unnamed.MatchIterator;
import unnamed.MatchSequence;
import unnamed.Regex;
import unnamed.RegexMatch;
import unnamed.RegexUtilsKt;
import unnamed.ResultFailure;
import unnamed.SequenceUtilsKt;
import unnamed.SetBuildersKt;
import unnamed.StringPredicatesKt;
import unnamed.StringUtilsKt;
import unnamed.UrlCollector;

/**
 * Small regex-based HTML helper.
 */
public final class DuanjuHtml {
    public static final int $stable = 0;
    public static final DuanjuHtml INSTANCE = new DuanjuHtml();
    /**
     * Group 1 is the tag name and group 2 the raw attribute text. Closing tags, comments and
     * doctypes never match because the name must start with a letter; in "<br/>" the slash lands
     * in group 2.
     */
    private static final Regex openingTag = new Regex("(?is)<([a-z][a-z0-9:-]*)\\b([^>]*)>");
    /**
     * Non-greedy, so each comment, script or style block is matched on its own; a block with no
     * closing tag is left in place.
     */
    private static final Regex scriptOrStyle = new Regex("(?is)<!--.*?-->|<script\\b[^>]*>.*?</script\\s*>|<style\\b[^>]*>.*?</style\\s*>");
    /**
     * Attributes written without "=value", such as a bare "disabled", do not match and so never
     * appear in the parsed map.
     */
    private static final Regex attribute = new Regex("(?is)([a-z_:][-a-z0-9_:.]*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'=<>`]+))");
    /**
     * For these tags findClosingTag does not search: the element ends at its opening tag and its
     * inner text is empty.
     */
    private static final Set<String> VOID_TAGS = SetBuildersKt.setOf(new String[]{"area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"});
    /**
     * Tags that childElements leaves out.
     */
    private static final Set<String> SKIP_TAGS = SetBuildersKt.setOf(new String[]{"head", "title", "script", "style", "br", "hr", "input", "meta", "link", "img"});
    /**
     * Keys in this set are dropped from every map that parseAttributes returns.
     */
    private static final Set<String> RESERVED_ATTRIBUTES = ListPlusKt.setOf("style");

    private DuanjuHtml() {
    }

    /**
     * Parses the text inside an opening tag into a map of lower-cased names to decoded values.
     * Blank input gives an empty map.
     */
    public static Map<String, String> parseAttributes(String attrs) {
        attrs.getClass(); 
        if (StringUtilsKt.isBlank(attrs)) {
            return EmptyMap.g; 
        }
        MapBuilder builder = new MapBuilder(); 
        MatchSequence found = attribute.c(attrs, 0);
        MatchIterator matches = new MatchIterator(found);
        while (matches.hasNext()) {
            RegexMatch it = (RegexMatch) matches.next();
            CharSequence value;
            String raw;
            String key = ((String) ((MatchGroups) it.getGroupValues()).get(1)).toLowerCase(Locale.ROOT);
            key.getClass(); 
            if (!RESERVED_ATTRIBUTES.contains(key)) {
                // The value is in group 2, 3 or 4 depending on how it is quoted.
                value = (CharSequence) ((MatchGroups) it.getGroupValues()).get(2);
                // An empty group 2 can also mean the value was written as "". In that case the
                // other groups are empty too, so the result is still "".
                if (value.length() == 0) {
                    CharSequence fallback = (CharSequence) ((MatchGroups) it.getGroupValues()).get(3);
                    if (fallback.length() == 0) {
                        fallback = (String) ((MatchGroups) it.getGroupValues()).get(4);
                    }
                    value = fallback;
                }
                raw = (String) value;
                // Values go through decode, so they come back trimmed with inner whitespace
                // collapsed.
                builder.put(key, INSTANCE.decode(raw));
            }
        }
        return builder.b(); 
    }

    public final String decode(String str) {
        str.getClass(); 
        // With no '&' there is nothing to unescape, but whitespace is still normalised so both
        // paths return the same shape.
        if (!StringUtilsKt.contains(str, '&')) {
            String replace = Pattern.compile("\\s+").matcher(StringUtilsKt.trim(str).toString()).replaceAll(" ");
            return replace; 
        }
        // "&amp;" is replaced last so that "&amp;lt;" becomes the literal "&lt;" and not "<".
        String match = StringPredicatesKt.replace(StringPredicatesKt.replace(StringPredicatesKt.replace(StringPredicatesKt.replace(StringPredicatesKt.replace(StringPredicatesKt.replace(StringPredicatesKt.replace(str, "&nbsp;", " ", false), "&lt;", "<", false), "&gt;", ">", false), "&quot;", "\"", false), "&#x27;", "'", false), "&apos;", "'", false), "&amp;", "&", false);
        // Numeric character references, decimal or hexadecimal.
        CharSequence decoded = new Regex("&#(x?[0-9a-fA-F]+);").g(match, entity -> decodeEntity((MatchItem) entity));
        // Trims, then collapses every whitespace run to one space: "  a \n b " becomes "a b".
        String replace2 = Pattern.compile("\\s+").matcher(StringUtilsKt.trim(decoded).toString()).replaceAll(" ");
        return replace2; 
    }

    /**
     * Searches only after comments, scripts and styles are removed, so a title inside one of those
     * is ignored. Returns "" when there is no title.
     */
    public static String titleText(String html) {
        html.getClass(); 
        Pattern p = Pattern.compile("(?is)<title[^>]*>(.*?)</title\\s*>");
        p.getClass();
        String cleaned = cleanMarkup(html);
        cleaned.getClass(); 
        RegexMatch scan = RegexUtilsKt.findNext(p.matcher(cleaned), 0, cleaned);
        if (scan != null) {
            return INSTANCE.decode((String) ((MatchGroups) scan.getGroupValues()).get(1));
        }
        return "";
    }

    /**
     * Returns "" when no element has the class or its closing tag cannot be found.
     */
    public final String bodyByClass(String html, String className) {
        html.getClass(); 
        className.getClass(); 
        Element element = firstByClass(html, className);
        String inner = element != null ? element.getInner() : null;
        return inner == null ? "" : inner;
    }

    public static Element firstByClass(String html, String className) {
        html.getClass(); 
        className.getClass(); 
        return (Element) CollectionUtilsKt.firstOrNull(elementsByClass(html, ListBuildersKt.listOf(className)));
    }

    /**
     * Scans every opening tag except html and body. A tag is kept when any of its
     * whitespace-separated classes is in the list. Nested matches are each reported, so their
     * inner texts overlap.
     */
    public static List<Element> elementsByClass(String html, List<String> list) {
        html.getClass(); 
        list.getClass(); 
        String cleaned = cleanMarkup(html);
        Set names = CollectionUtilsKt.toSet(list);
        UrlCollector found = ListBuildersKt.createListBuilder();
        MatchSequence tags = openingTag.c(cleaned, 0);
        MatchIterator matches = new MatchIterator(tags);
        while (matches.hasNext()) {
            RegexMatch open = (RegexMatch) matches.next();
            String tag = ((String) ((MatchGroups) open.getGroupValues()).get(1)).toLowerCase(Locale.ROOT);
            tag.getClass(); 
            if (!tag.equals("html") && !tag.equals("body")) {
                Map<String, String> attributes = INSTANCE.parseAttributes((String) ((MatchGroups) open.getGroupValues()).get(2));
                String className = attributes.get("class");
                if (className != null) {
                    Pattern compile = Pattern.compile("\\s+");
                    compile.getClass(); 
                    Matcher matcher = compile.matcher(className);
                    List<String> parts;
                    if (!matcher.find()) {
                        parts = ListBuildersKt.listOf(className);
                    } else {
                        ArrayList<String> split = new ArrayList<>(10);
                        int start = 0;
                        do {
                            split.add(className.subSequence(start, matcher.start()).toString());
                            start = matcher.end();
                        } while (matcher.find());
                        split.add(className.subSequence(start, className.length()).toString());
                        parts = split;
                    }
                    ArrayList<String> classes = new ArrayList<>(); 
                    for (String part : parts) {
                        if (part.length() > 0) {
                            classes.add(part);
                        }
                    }
                    if (classes.isEmpty()) {
                        continue;
                    }
                    for (String it : classes) {
                        if (names.contains(it)) {
                            // Each tag is added once, however many of its classes match.
                            Integer closeAt = INSTANCE.findClosingTag(cleaned, open.getRange().last + 1, tag);
                            // Elements whose closing tag is never found are dropped, unlike in
                            // childElements.
                            if (closeAt != null) {
                                found.add(new Element(tag, attributes, cleaned.substring(open.getRange().last + 1, closeAt.intValue())));
                            }
                            break;
                        }
                    }
                }
            }
        }
        return ListBuildersKt.build(found);
    }

    public static List<Element> allAnchors(String html) {
        html.getClass(); 
        return elements(cleanMarkup(html), tag -> isAnchorTag((String) tag));
    }

    /**
     * Only "a" tags that have an href are considered, and unclosed ones are dropped.
     */
    public static List<Element> anchors(String html, kotlin.text.Regex regex) {
        html.getClass(); 
        regex.getClass(); 
        String clean = cleanMarkup(html);
        UrlCollector list = ListBuildersKt.createListBuilder(); 
        MatchSequence tags = openingTag.c(clean, 0);
        MatchIterator matches = new MatchIterator(tags);
        while (matches.hasNext()) {
            RegexMatch open = (RegexMatch) matches.next();
            String tag = ((String) ((MatchGroups) open.getGroupValues()).get(1)).toLowerCase(Locale.ROOT);
            tag.getClass(); 
            if (tag.equals("a")) {
                Map<String, String> attributes = INSTANCE.parseAttributes((String) ((MatchGroups) open.getGroupValues()).get(2));
                String href = (String) attributes.get("href");
                if (href != null && regex.containsMatchIn(href)) {
                    Integer closeAt = INSTANCE.findClosingTag(clean, open.getRange().last + 1, "a");
                    if (closeAt != null) {
                        list.add(new Element("a", attributes, clean.substring(open.getRange().last + 1, closeAt.intValue())));
                    }
                }
            }
        }
        return ListBuildersKt.build(list);
    }

    /**
     * Returns every tag outside SKIP_TAGS that has at least one attribute. An unclosed tag is kept
     * with empty inner text.
     */
    public static List<Element> childElements(String html) {
        html.getClass(); 
        return elements(cleanMarkup(html), tag -> isChildTag((String) tag));
    }

    /**
     * Images are void, so the inner text is always "".
     */
    public static List<Element> images(String html) {
        html.getClass(); 
        MatchSequence tags = openingTag.c(cleanMarkup(html), 0);
        FailureCallback imageFilter = match -> isImageTag((MatchItem) match);
        return SequenceUtilsKt.toList(SequenceUtilsKt.map(new FilteredSequence(tags, true, imageFilter), match -> toImage((MatchItem) match)));
    }

    /**
     * attributeName is looked up as given, but parsed keys are lower-case, so it must be passed
     * lower-case. The value compare ignores case, and blank content is skipped.
     */
    public static List<String> metaContents(String html, String attributeName, String attributeValue) {
        html.getClass(); 
        attributeName.getClass(); 
        attributeValue.getClass(); 
        MatchSequence tags = openingTag.c(cleanMarkup(html), 0);
        FailureCallback metaFilter = match -> isMetaTag((MatchItem) match);
        MatchSequence attributeMaps = SequenceUtilsKt.map(new FilteredSequence(tags, true, metaFilter), match -> metaAttributes((MatchItem) match));
        FailureCallback attributeFilter = map -> hasAttribute(attributeName, attributeValue, (Map) map);
        return SequenceUtilsKt.toList(SequenceUtilsKt.mapNotNull(new FilteredSequence(attributeMaps, true, attributeFilter), map -> metaContent((Map) map)));
    }

    /**
     * Blocks are replaced with a space, not removed, so the text on either side does not run
     * together.
     */
    public static String cleanMarkup(String html) {
        html.getClass(); 
        return scriptOrStyle.h(html, " ");
    }

    private static List<Element> elements(String html, FailureCallback predicate) {
        MatchSequence tags = openingTag.c(html, 0);
        FailureCallback tagFilter = match -> tagMatches(predicate, (MatchItem) match);
        return SequenceUtilsKt.toList(SequenceUtilsKt.mapNotNull(new FilteredSequence(tags, true, tagFilter), match -> toElement(html, (MatchItem) match)));
    }

    /**
     * Returns the index just past the closing tag that matches an opening tag ending before {@code i},
     * counting nested tags of the same name. Void tags have no closing tag, so {@code i} is returned.
     */
    public static Integer findClosingTag(String html, int i, String tag) {
        html.getClass(); 
        tag.getClass(); 
        if (VOID_TAGS.contains(tag)) {
            return Integer.valueOf(i);
        }
        Pattern open = Pattern.compile("(?is)<(" + tag + ")\\b([^>]*)>");
        open.getClass();
        Pattern close = Pattern.compile("(?is)</(" + tag + ")\\s*>");
        close.getClass();
        Pattern selfClosing = Pattern.compile("(?is)<" + tag + "\\b[^>]*/>");
        selfClosing.getClass();
        // The opening tag before i counts as the first open level.
        int depth = 1;
        int cursor = i;
        while (cursor < html.length()) {
            Matcher matcher = open.matcher(html);
            matcher.getClass(); 
            RegexMatch openMatch = RegexUtilsKt.findNext(matcher, cursor, html);
            Matcher matcher2 = close.matcher(html);
            matcher2.getClass(); 
            RegexMatch closeMatch = RegexUtilsKt.findNext(matcher2, cursor, html);
            Matcher matcher3 = selfClosing.matcher(html);
            matcher3.getClass(); 
            RegexMatch selfClosingMatch = RegexUtilsKt.findNext(matcher3, cursor, html);
            // Checked first because the opening pattern also matches "<tag .../>". Taking that
            // match as an opening tag would raise depth with no matching close.
            if (selfClosingMatch != null && ((openMatch == null || selfClosingMatch.getRange().first <= openMatch.getRange().first) && (closeMatch == null || selfClosingMatch.getRange().first < closeMatch.getRange().first))) {
                cursor = selfClosingMatch.getRange().last + 1;
            } else if (openMatch == null || (closeMatch != null && openMatch.getRange().first >= closeMatch.getRange().first)) {
                if (closeMatch == null) {
                    // More closing tags are needed than remain in the text.
                    return null;
                }
                depth -= 1;
                if (depth == 0) {
                    return Integer.valueOf(closeMatch.getRange().last + 1);
                }
                cursor = closeMatch.getRange().last + 1;
            } else {
                depth += 1;
                cursor = openMatch.getRange().last + 1;
            }
        }
        return null;
    }

    private static boolean isAnchorTag(String tag) {
        return tag.equals("a");
    }

    private static boolean isChildTag(String tag) {
        return !SKIP_TAGS.contains(tag);
    }

    // Falls back to the entity text itself when it is not a valid code point.
    private static CharSequence decodeEntity(MatchItem entity) {
        RegexMatch match = (RegexMatch) entity;
        String digits = (String) ((MatchGroups) match.getGroupValues()).get(1);
        Number number;
        if (!StringPredicatesKt.startsWith(digits, "x", false) && !StringPredicatesKt.startsWith(digits, "X", false)) {
            number = StringPredicatesKt.toIntOrNull(10, digits);
        } else {
            number = StringPredicatesKt.toIntOrNull(16, digits.substring(1));
        }
        if (number != null) {
            Object decoded;
            try {
                decoded = new String(Character.toChars(number.intValue()));
            } catch (Throwable e) {
                decoded = new ResultFailure(e);
            }
            String text = (String) (decoded instanceof ResultFailure ? null : decoded);
            if (text != null) {
                return text;
            }
        }
        return match.getValue();
    }

    private static boolean tagMatches(FailureCallback predicate, MatchItem match) {
        String tag = ((String) ((MatchGroups) ((RegexMatch) match).getGroupValues()).get(1)).toLowerCase(Locale.ROOT);
        return (Boolean) predicate.invoke(tag);
    }

    // Tags without attributes are skipped.
    private static Element toElement(String html, MatchItem match) {
        DuanjuHtml helper = INSTANCE;
        RegexMatch open = (RegexMatch) match;
        Map<String, String> attributes = helper.parseAttributes((String) ((MatchGroups) open.getGroupValues()).get(2));
        if (attributes.isEmpty()) {
            return null;
        }
        String tag = ((String) ((MatchGroups) open.getGroupValues()).get(1)).toLowerCase(Locale.ROOT);
        Integer closeAt = helper.findClosingTag(html, open.getRange().last + 1, tag);
        // An unclosed element is kept with empty inner text.
        return new Element(tag, attributes, closeAt == null ? "" : html.substring(open.getRange().last + 1, closeAt.intValue()));
    }

    private static boolean isImageTag(MatchItem match) {
        String tag = ((String) ((MatchGroups) ((RegexMatch) match).getGroupValues()).get(1)).toLowerCase(Locale.ROOT);
        return tag.equals("img");
    }

    private static Element toImage(MatchItem match) {
        return new Element("img", INSTANCE.parseAttributes((String) ((MatchGroups) ((RegexMatch) match).getGroupValues()).get(2)), "");
    }

    private static boolean isMetaTag(MatchItem match) {
        String tag = ((String) ((MatchGroups) ((RegexMatch) match).getGroupValues()).get(1)).toLowerCase(Locale.ROOT);
        return tag.equals("meta");
    }

    private static Map metaAttributes(MatchItem match) {
        return INSTANCE.parseAttributes((String) ((MatchGroups) ((RegexMatch) match).getGroupValues()).get(2));
    }

    /**
     * Comparison ignores case, and a missing attribute never matches.
     */
    private static boolean hasAttribute(String name, String value, Map map) {
        String actual = (String) map.get(name);
        return actual != null && actual.equalsIgnoreCase(value);
    }

    private static String metaContent(Map map) {
        String content = (String) map.get("content");
        if (content != null && !StringUtilsKt.isBlank(content)) {
            return content;
        }
        return null;
    }

    /**
     * Inner text is the substring after the opening tag, up to findClosingTag's result.
     */
    public static final class Element {
        public static final int $stable = 8;
        private final Map<String, String> attributes;
        private final String inner;
        private final String tag;

        public Element(String tag, Map<String, String> attributes, String inner) {
            tag.getClass();
            attributes.getClass();
            inner.getClass();
            this.tag = tag;
            this.attributes = attributes;
            this.inner = inner;
        }

        public final Map<String, String> getAttributes() {
            return this.attributes;
        }

        public final String getInner() {
            return this.inner;
        }

        public final String getTag() {
            return this.tag;
        }

        /**
         * Tags are replaced with spaces so that adjacent text stays separated, and decode then
         * collapses the spaces.
         */
        public final String text() {
            String stripped = Pattern.compile("(?is)<[^>]*>").matcher(this.inner).replaceAll(" ");
            stripped.getClass();
            return DuanjuHtml.INSTANCE.decode(stripped);
        }

        /**
         * Names are lower-cased to match parsed keys. The first non-blank value wins, and "" means
         * none was found.
         */
        public final String attr(String... names) {
            names.getClass(); 
            for (String name : names) {
                Map<String, String> map = this.attributes;
                String lowerCase = name.toLowerCase(Locale.ROOT);
                lowerCase.getClass(); 
                String value = map.get(lowerCase);
                if (value != null && !StringUtilsKt.isBlank(value)) {
                    return value;
                }
            }
            return "";
        }
    }
}
