/*
 * Pulls elements, attributes, titles, links, images and meta content out of HTML with regular
 * expressions instead of building a tree. Each public query first runs cleanMarkup so that
 * comments, script and style blocks are blanked out. It then scans opening tags with openingTag
 * and turns their attribute text into a map with parseAttributes. For elements whose markup is
 * needed, findClosingTag locates the end of the element by counting nested tags of the same name.
 * Results are Element values, or plain strings, and all state is static constants, so calls can be
 * made in any order.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Small regex-based HTML helper.
 */
public final class DuanjuHtml {
    public static final int $stable = 0;
    public static final DuanjuHtml INSTANCE = new DuanjuHtml();
    /**
     * Group 1 is the tag name and group 2 is the raw attribute text up to the first '>'. A '>'
     * inside a quoted attribute value therefore ends the match early.
     */
    private static final Regex openingTag = new Regex("(?is)<([a-z][a-z0-9:-]*)\\b([^>]*)>");
    /**
     * Matches are replaced by a space rather than removed, so the words on either side stay apart,
     * and tags inside these blocks never reach the tag scanners.
     */
    private static final Regex scriptOrStyle = new Regex("(?is)<!--.*?-->|<script\\b[^>]*>.*?</script\\s*>|<style\\b[^>]*>.*?</style\\s*>");
    /**
     * A value may be double-quoted (group 2), single-quoted (group 3) or unquoted (group 4).
     * Attributes written without '=', such as a bare "disabled", are not matched at all.
     */
    private static final Regex attribute = new Regex("(?is)([a-z_:][-a-z0-9_:.]*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'=<>`]+))");
    /**
     * For these tags findClosingTag returns its start index at once, so their inner markup is
     * empty.
     */
    private static final Set<String> VOID_TAGS = SetsKt.setOf(new String[]{"area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"});
    /**
     * Tags that childElements leaves out.
     */
    private static final Set<String> SKIP_TAGS = SetsKt.setOf(new String[]{"head", "title", "script", "style", "br", "hr", "input", "meta", "link", "img"});
    /**
     * Attribute names in this set are never put into parsed attribute maps.
     */
    private static final Set<String> RESERVED_ATTRIBUTES = SetsKt.setOf("style");

    private DuanjuHtml() {
    }

    public static Map<String, String> parseAttributes(String attrs) {
        // Dereferencing the argument throws NullPointerException on null; every public method here
        // starts the same way.
        attrs.getClass(); 
        // Blank input returns an empty map. Otherwise names are lowercased, so when an attribute
        // is repeated the later value wins: class="a" CLASS='b' yields class -> "b".
        if (StringsKt.isBlank(attrs)) {
            return MapsKt.emptyMap(); 
        }
        Map<String, String> builder = MapsKt.createMapBuilder(); 
        Sequence<MatchResult> found = attribute.findAll(attrs, 0);
        Iterator<MatchResult> matches = found.iterator();
        while (matches.hasNext()) {
            MatchResult it = matches.next();
            CharSequence value;
            String raw;
            String key = it.getGroupValues().get(1).toLowerCase(Locale.ROOT);
            key.getClass(); 
            if (!RESERVED_ATTRIBUTES.contains(key)) {
                // The value is in group 2, 3 or 4 depending on how it is quoted.
                value = it.getGroupValues().get(2);
                // An empty double-quoted value falls through to groups 3 and 4, which are also
                // empty, so alt="" still maps to "".
                if (value.length() == 0) {
                    CharSequence fallback = it.getGroupValues().get(3);
                    if (fallback.length() == 0) {
                        fallback = it.getGroupValues().get(4);
                    }
                    value = fallback;
                }
                raw = (String) value;
                // Values go through decode, so entities are resolved and whitespace is trimmed and
                // collapsed; class="  a   b " is stored as "a b".
                builder.put(key, INSTANCE.decode(raw));
            }
        }
        return MapsKt.build(builder); 
    }

    public final String decode(String str) {
        str.getClass(); 
        // Without '&' there are no entities, so only the whitespace step runs. Either way the
        // result is trimmed with inner runs collapsed: "  x\n  y " becomes "x y".
        if (!StringsKt.contains(str, '&', false)) {
            return Pattern.compile("\\s+").matcher(StringsKt.trim(str).toString()).replaceAll(" ");
        }
        // "&amp;" is replaced last so that "&amp;lt;" becomes the literal "&lt;" and not "<".
        String unescaped = StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(str, "&nbsp;", " ", false), "&lt;", "<", false), "&gt;", ">", false), "&quot;", "\"", false), "&#x27;", "'", false), "&apos;", "'", false), "&amp;", "&", false);
        // Numeric character references, decimal or hexadecimal.
        CharSequence decoded = new Regex("&#(x?[0-9a-fA-F]+);").replace(unescaped, entity -> decodeEntity(entity));
        return Pattern.compile("\\s+").matcher(StringsKt.trim(decoded).toString()).replaceAll(" ");
    }

    /**
     * Returns the decoded content of the first title element, or "" if there is none. Nested tags
     * are not stripped, so "<title><b>x</b></title>" gives "<b>x</b>".
     */
    public static String titleText(String html) {
        html.getClass(); 
        Regex p = new Regex("(?is)<title[^>]*>(.*?)</title\\s*>");
        p.getClass();
        String cleaned = cleanMarkup(html);
        cleaned.getClass(); 
        MatchResult scan = p.find(cleaned, 0);
        if (scan != null) {
            return INSTANCE.decode(scan.getGroupValues().get(1));
        }
        return "";
    }

    /**
     * Returns "" both when no element carries the class and when its end tag cannot be found,
     * because elementsByClass drops such elements.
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
        return CollectionsKt.firstOrNull(elementsByClass(html, CollectionsKt.listOf(className)));
    }

    /**
     * Results come in document order and include nested matches. An outer match's inner markup
     * therefore also contains every inner match it encloses.
     */
    public static List<Element> elementsByClass(String html, List<String> list) {
        html.getClass(); 
        list.getClass(); 
        String cleaned = cleanMarkup(html);
        Set<String> names = CollectionsKt.toSet(list);
        List<Element> found = CollectionsKt.createListBuilder();
        Sequence<MatchResult> tags = openingTag.findAll(cleaned, 0);
        Iterator<MatchResult> matches = tags.iterator();
        while (matches.hasNext()) {
            MatchResult open = matches.next();
            String tag = open.getGroupValues().get(1).toLowerCase(Locale.ROOT);
            tag.getClass(); 
            // The html and body wrappers are never returned, even when they carry a listed class.
            if (!tag.equals("html") && !tag.equals("body")) {
                Map<String, String> attributes = INSTANCE.parseAttributes(open.getGroupValues().get(2));
                String className = attributes.get("class");
                if (className != null) {
                    Pattern whitespace = Pattern.compile("\\s+");
                    whitespace.getClass(); 
                    Matcher matcher = whitespace.matcher(className);
                    List<String> parts;
                    // Splits the already-collapsed class value on whitespace. For example, "a b"
                    // gives ["a", "b"], and class="" gives [""], which the filter below empties.
                    if (!matcher.find()) {
                        parts = CollectionsKt.listOf(className);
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
                            // getRange().getLast() is the index of the opening tag's '>', so the
                            // search for the end tag starts right after it.
                            Integer closeAt = INSTANCE.findClosingTag(cleaned, open.getRange().getLast() + 1, tag);
                            // Elements whose end tag is never found are left out.
                            if (closeAt != null) {
                                found.add(new Element(tag, attributes, cleaned.substring(open.getRange().getLast() + 1, closeAt.intValue())));
                            }
                            // Stops after the first class that matches, so an element listing two
                            // wanted classes is added only once.
                            break;
                        }
                    }
                }
            }
        }
        return CollectionsKt.build(found);
    }

    /**
     * Returns every a tag that has at least one attribute, since toElement drops tags without
     * attributes. Unlike anchors, unclosed links are kept with empty inner markup.
     */
    public static List<Element> allAnchors(String html) {
        html.getClass(); 
        return elements(cleanMarkup(html), tag -> isAnchorTag(tag));
    }

    /**
     * Keeps only a tags whose href contains a match of the regex anywhere, since containsMatchIn
     * is a partial match. Links whose end tag is missing are dropped.
     */
    public static List<Element> anchors(String html, Regex regex) {
        html.getClass(); 
        regex.getClass(); 
        String clean = cleanMarkup(html);
        List<Element> list = CollectionsKt.createListBuilder(); 
        Sequence<MatchResult> tags = openingTag.findAll(clean, 0);
        Iterator<MatchResult> matches = tags.iterator();
        while (matches.hasNext()) {
            MatchResult open = matches.next();
            String tag = open.getGroupValues().get(1).toLowerCase(Locale.ROOT);
            tag.getClass(); 
            if (tag.equals("a")) {
                Map<String, String> attributes = INSTANCE.parseAttributes(open.getGroupValues().get(2));
                String href = attributes.get("href");
                if (href != null && regex.containsMatchIn(href)) {
                    Integer closeAt = INSTANCE.findClosingTag(clean, open.getRange().getLast() + 1, "a");
                    if (closeAt != null) {
                        list.add(new Element("a", attributes, clean.substring(open.getRange().getLast() + 1, closeAt.intValue())));
                    }
                }
            }
        }
        return CollectionsKt.build(list);
    }

    /**
     * Returns tags at every depth, including html and body, except those in SKIP_TAGS and those
     * without attributes.
     */
    public static List<Element> childElements(String html) {
        html.getClass(); 
        return elements(cleanMarkup(html), tag -> isChildTag(tag));
    }

    /**
     * Returns every img tag as an Element with empty inner markup. Unlike elements(), img tags
     * without attributes are kept too.
     */
    public static List<Element> images(String html) {
        html.getClass(); 
        Sequence<MatchResult> tags = openingTag.findAll(cleanMarkup(html), 0);
        Function1<MatchResult, Boolean> imageFilter = match -> isImageTag(match);
        return SequencesKt.toList(SequencesKt.map(SequencesKt.filter(tags, imageFilter), match -> toImage(match)));
    }

    /**
     * Attribute keys are lowercased, so attributeName must be lowercase to match, while the value
     * comparison ignores case. For example, ("property", "og:image") collects the content of each
     * matching meta tag, and blank content values are skipped.
     */
    public static List<String> metaContents(String html, String attributeName, String attributeValue) {
        html.getClass(); 
        attributeName.getClass(); 
        attributeValue.getClass(); 
        Sequence<MatchResult> tags = openingTag.findAll(cleanMarkup(html), 0);
        Function1<MatchResult, Boolean> metaFilter = match -> isMetaTag(match);
        Sequence<Map<String, String>> attributeMaps = SequencesKt.map(SequencesKt.filter(tags, metaFilter), match -> metaAttributes(match));
        Function1<Map<String, String>, Boolean> attributeFilter = map -> hasAttribute(attributeName, attributeValue, map);
        return SequencesKt.toList(SequencesKt.mapNotNull(SequencesKt.filter(attributeMaps, attributeFilter), map -> metaContent(map)));
    }

    public static String cleanMarkup(String html) {
        html.getClass(); 
        return scriptOrStyle.replace(html, " ");
    }

    /**
     * Shared by allAnchors and childElements: it keeps tags whose lowercased name passes the
     * predicate, then builds Elements with toElement, which can drop tags.
     */
    private static List<Element> elements(String html, Function1<String, Boolean> predicate) {
        Sequence<MatchResult> tags = openingTag.findAll(html, 0);
        Function1<MatchResult, Boolean> tagFilter = match -> tagMatches(predicate, match);
        return SequencesKt.toList(SequencesKt.mapNotNull(SequencesKt.filter(tags, tagFilter), match -> toElement(html, match)));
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
        // The tag name is spliced into the patterns as-is. Names taken from openingTag contain
        // only letters, digits, ':' and '-'.
        Regex open = new Regex("(?is)<(" + tag + ")\\b([^>]*)>");
        open.getClass();
        Regex close = new Regex("(?is)</(" + tag + ")\\s*>");
        close.getClass();
        Regex selfClosing = new Regex("(?is)<" + tag + "\\b[^>]*/>");
        selfClosing.getClass();
        // Depth starts at 1 for the tag already opened before i.
        int depth = 1;
        int cursor = i;
        while (cursor < html.length()) {
            MatchResult openMatch = open.find(html, cursor);
            MatchResult closeMatch = close.find(html, cursor);
            MatchResult selfClosingMatch = selfClosing.find(html, cursor);
            // A self-closing tag such as <div/> also matches the open pattern at the same
            // position, so it must win that tie and be skipped without changing depth.
            if (selfClosingMatch != null && ((openMatch == null || selfClosingMatch.getRange().getFirst() <= openMatch.getRange().getFirst()) && (closeMatch == null || selfClosingMatch.getRange().getFirst() < closeMatch.getRange().getFirst()))) {
                cursor = selfClosingMatch.getRange().getLast() + 1;
            } else if (openMatch == null || (closeMatch != null && openMatch.getRange().getFirst() >= closeMatch.getRange().getFirst())) {
                if (closeMatch == null) {
                    return null;
                }
                depth -= 1;
                if (depth == 0) {
                    return Integer.valueOf(closeMatch.getRange().getLast() + 1);
                }
                cursor = closeMatch.getRange().getLast() + 1;
            } else {
                depth += 1;
                cursor = openMatch.getRange().getLast() + 1;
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
    private static CharSequence decodeEntity(MatchResult match) {
        String digits = match.getGroupValues().get(1);
        Number number;
        // Without an x prefix the digits are read as decimal, so "&#65;" and "&#x41;" both give
        // "A". Something like "&#4a;" matches the pattern but fails decimal parsing, so it stays
        // literal.
        if (!StringsKt.startsWith(digits, "x", false) && !StringsKt.startsWith(digits, "X", false)) {
            number = StringsKt.toIntOrNull(digits);
        } else {
            number = StringsKt.toIntOrNull(digits.substring(1), 16);
        }
        if (number != null) {
            Object decoded;
            try {
                // Character.toChars throws for values outside the code point range; the failure is
                // caught and the literal entity is kept instead.
                decoded = new String(Character.toChars(number.intValue()));
            } catch (Throwable e) {
                decoded = ResultKt.createFailure(e);
            }
            String text = (String) (decoded instanceof Result.Failure ? null : decoded);
            if (text != null) {
                return text;
            }
        }
        return match.getValue();
    }

    private static boolean tagMatches(Function1<String, Boolean> predicate, MatchResult match) {
        String tag = match.getGroupValues().get(1).toLowerCase(Locale.ROOT);
        return predicate.invoke(tag);
    }

    // Tags without attributes are skipped.
    private static Element toElement(String html, MatchResult open) {
        Map<String, String> attributes = parseAttributes(open.getGroupValues().get(2));
        if (attributes.isEmpty()) {
            return null;
        }
        String tag = open.getGroupValues().get(1).toLowerCase(Locale.ROOT);
        Integer closeAt = findClosingTag(html, open.getRange().getLast() + 1, tag);
        // When the end tag is not found the element is still returned, with empty inner markup.
        return new Element(tag, attributes, closeAt == null ? "" : html.substring(open.getRange().getLast() + 1, closeAt.intValue()));
    }

    private static boolean isImageTag(MatchResult match) {
        String tag = match.getGroupValues().get(1).toLowerCase(Locale.ROOT);
        return tag.equals("img");
    }

    private static Element toImage(MatchResult match) {
        return new Element("img", INSTANCE.parseAttributes(match.getGroupValues().get(2)), "");
    }

    private static boolean isMetaTag(MatchResult match) {
        String tag = match.getGroupValues().get(1).toLowerCase(Locale.ROOT);
        return tag.equals("meta");
    }

    private static Map<String, String> metaAttributes(MatchResult match) {
        return INSTANCE.parseAttributes(match.getGroupValues().get(2));
    }

    /**
     * The name is looked up exactly as given against lowercased keys, while the value is compared
     * ignoring case.
     */
    private static boolean hasAttribute(String name, String value, Map<String, String> map) {
        String actual = map.get(name);
        return actual != null && actual.equalsIgnoreCase(value);
    }

    /**
     * Returning null for blank content lets mapNotNull drop those meta tags.
     */
    private static String metaContent(Map<String, String> map) {
        String content = map.get("content");
        if (content != null && !StringsKt.isBlank(content)) {
            return content;
        }
        return null;
    }

    /**
     * One matched tag, holding its lowercased name, its parsed attributes and the markup that
     * follows its opening tag up to the index from findClosingTag.
     */
    public static final class Element {
        public static final int $stable = 8;
        /**
         * Keys are lowercased names and values are decoded strings, as produced by
         * parseAttributes.
         */
        private final Map<String, String> attributes;
        /**
         * Raw markup with no entity decoding; text() gives the readable form.
         */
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
         * Every tag becomes a space before decoding collapses whitespace, so "a<b>&amp;</b>c"
         * gives "a & c".
         */
        public final String text() {
            String stripped = Pattern.compile("(?is)<[^>]*>").matcher(this.inner).replaceAll(" ");
            stripped.getClass();
            return DuanjuHtml.INSTANCE.decode(stripped);
        }

        /**
         * Tries the names in order, lowercasing each, and returns the first non-blank value, or ""
         * if none is found. For example, attr("data-src", "src") prefers data-src when it is set.
         */
        public final String attr(String... names) {
            names.getClass(); 
            for (String name : names) {
                Map<String, String> map = this.attributes;
                String lowerCase = name.toLowerCase(Locale.ROOT);
                lowerCase.getClass(); 
                String value = map.get(lowerCase);
                if (value != null && !StringsKt.isBlank(value)) {
                    return value;
                }
            }
            return "";
        }
    }
}
