/*
 * Reads loosely shaped JSON from remote responses. Lookup methods take several candidate keys,
 * pass each one alone as a one-key path to JsonPaths, and return the first usable value. When
 * nothing is usable they fall back to "", 0, false or an empty list. str goes through valueText,
 * which digs into objects by media keys and into arrays element by element; arrayStrings in turn
 * uses str for object items. strings accepts a real array, or a primitive holding either a JSON
 * array or separator-delimited text. Apart from one constant regex, the class keeps no state.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import unnamed.JsonPaths;
import kotlinx.serialization.json.JsonPrimitive;

public final class DuanjuJson {
    public static final int $stable = 0;
    public static final DuanjuJson INSTANCE = new DuanjuJson();
    /**
     * One or more ASCII commas, full-width commas or whitespace characters count as a single
     * separator, so "a, b" splits into two labels, not three.
     */
    private static final Regex TAG_SEPARATORS = new Regex("[,\uff0c\\s]+");

    private DuanjuJson() {}

    /**
     * Keeps array order and duplicates. Non-null primitives give their trimmed text, and objects
     * give their first non-empty name, title or class_name value through str. Nulls, nested arrays
     * and empty texts are dropped.
     */
    private static List<String> arrayStrings(JsonArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (JsonElement item : array) {
            String label = null;
            String text;
            // JsonNull is itself a JsonPrimitive whose content is the text null, so it is excluded
            // here to keep that word out of the labels.
            if (item instanceof JsonPrimitive && !(item instanceof JsonNull)) {
                text = StringsKt.trim(((JsonPrimitive) item).getContent()).toString();
                if (text.length() > 0) {
                    label = text;
                }
            } else if (item instanceof JsonObject) {
                text = INSTANCE.str((JsonObject) item, "name", "title", "class_name");
                if (text.length() > 0) {
                    label = text;
                }
            }
            if (label != null) {
                list.add(label);
            }
        }
        return list;
    }

    /**
     * Text that parses as a JSON array is read item by item, and text that parses as a JSON object
     * gives no labels. Anything else, whether it parses as a lone JSON primitive or not at all, is
     * split on TAG_SEPARATORS. Blank input gives an empty list.
     */
    private static List<String> primitiveStrings(String value) {
        String raw = StringsKt.trim(value).toString();
        if (raw.length() != 0) {
            Object result;
            try {
                result = JsonPaths.json.parseToJsonElement(raw);
            } catch (Throwable e) {
                // A parse failure is held as a Result failure, which the next line turns into
                // null, so unparseable text falls through to splitting.
                result = ResultKt.createFailure(e);
            }
            JsonElement parsed = (JsonElement) (result instanceof Result.Failure ? null : result);
            if (parsed instanceof JsonArray) {
                return arrayStrings((JsonArray) parsed);
            }
            if (!(parsed instanceof JsonObject)) {
                // Plain text: split on commas (ASCII or full-width) and whitespace.
                Matcher matcher = TAG_SEPARATORS.toPattern().matcher(raw);
                Iterable parts;
                // With no separator at all, the whole trimmed text is the only label.
                if (!matcher.find()) {
                    parts = CollectionsKt.listOf(raw.toString());
                } else {
                    ArrayList split = new ArrayList<>(10);
                    int start = 0;
                    do {
                        // Collects the text between separators. A leading separator gives an empty
                        // first piece, so ",a,,b" gives "", "a" and "b" (the double comma is one
                        // match); the empty piece is dropped below.
                        split.add(raw.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    // Adds the text after the last separator; raw is trimmed, so this piece is
                    // empty only when raw ends with a comma.
                    split.add(raw.subSequence(start, raw.length()).toString());
                    parts = split;
                }
                ArrayList trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                for (String part : (Iterable<String>) parts) {
                    trimmed.add(StringsKt.trim(part).toString());
                }
                // Drops empty pieces, so the result never holds an empty label.
                ArrayList labels = new ArrayList<>();
                int size = trimmed.size();
                int index = 0;
                while (index < size) {
                    Object part = trimmed.get(index);
                    index++;
                    if (((String) part).length() > 0) {
                        labels.add(part);
                    }
                }
                return labels;
            }
        }
        return CollectionsKt.emptyList();
    }

    /** Looks up a JSON array under the given keys. */
    public static JsonArray array(JsonObject root, String... paths) {
        return JsonPaths.findArray(root, Arrays.copyOf(paths, paths.length));
    }

    /** Reads a boolean from "true"/"1" or "false"/"0" text; the first recognised value wins. */
    public static boolean bool(JsonObject root, String... paths) {
        // Each key is looked up on its own. Objects, arrays and texts such as "yes" or "TRUE" are
        // skipped and the next key is tried. A JsonNull reads as the text null and is skipped as
        // well. With no recognised value the result is false.
        int length = paths.length;
        for (int i = 0; i < length; i++) {
            String[] path = {paths[i]};
            JsonElement value = JsonPaths.find(root, path);
            if (value != null && value instanceof JsonPrimitive) {
                String text = StringsKt.trim(((JsonPrimitive) value).getContent()).toString();
                if (Intrinsics.areEqual(text, "true") || Intrinsics.areEqual(text, "1")) {
                    return true;
                }
                if (Intrinsics.areEqual(text, "false") || Intrinsics.areEqual(text, "0")) {
                    return false;
                }
            }
        }
        return false;
    }

    /** Reads an integer from integer or decimal text. */
    public static int int_(JsonObject root, String... paths) {
        int length = paths.length;
        for (int i = 0; i < length; i++) {
            String[] path = {paths[i]};
            JsonElement value = JsonPaths.find(root, path);
            if (value != null && value instanceof JsonPrimitive) {
                JsonPrimitive primitive = (JsonPrimitive) value;
                String text = StringsKt.trim(primitive.getContent()).toString();
                Number number = StringsKt.toIntOrNull(text);
                if (number != null) {
                    return number.intValue();
                }
                Number decimal = StringsKt.toDoubleOrNull(StringsKt.trim(primitive.getContent()).toString());
                if (decimal != null) {
                    return (int) decimal.doubleValue();
                }
            }
        }
        return 0;
    }

    /** Looks up a JSON object under the given keys. */
    public static JsonObject obj(JsonObject root, String... paths) {
        return JsonPaths.findObject(root, Arrays.copyOf(paths, paths.length));
    }

    /** Returns the JSON objects of the first array that contains any. */
    public static List<JsonObject> objects(JsonObject root, String... names) {
        int length = names.length;
        for (int i = 0; i < length; i++) {
            Iterable items = array(root, names[i]);
            if (items != null) {
                ArrayList<JsonObject> list = new ArrayList<>();
                for (JsonElement item : (Iterable<JsonElement>) items) {
                    JsonObject object;
                    if (item instanceof JsonObject) {
                        object = (JsonObject) item;
                    } else {
                        object = null;
                    }
                    if (object != null) {
                        list.add(object);
                    }
                }
                if (!list.isEmpty()) {
                    return list;
                }
            }
        }
        return CollectionsKt.emptyList();
    }

    /** Parses the response body into a JSON object, or null. */
    public static JsonObject parse(String body) {
        return JsonPaths.parseObjectOrNull(2097152, body);
    }

    /** Returns the text of the first key whose value is non-empty. */
    public static String str(JsonObject root, String... paths) {
        // Objects and arrays count too, since valueText pulls a media reference out of them. A key
        // whose value yields only empty text is passed over, so {"title":" ","name":"x"} with keys
        // title and name gives "x".
        int length = paths.length;
        for (int i = 0; i < length; i++) {
            String[] path = {paths[i]};
            JsonElement value = JsonPaths.find(root, path);
            if (value != null) {
                String text = valueText(value);
                if (text.length() > 0) {
                    return text;
                }
            }
        }
        return "";
    }

    /** Reads labels from an array, or from a primitive holding a JSON array or separated text. */
    public static List<String> strings(JsonElement element) {
        // A null input, JsonNull or JsonObject gives an empty list.
        if (element != null) {
            if (element instanceof JsonArray) {
                return arrayStrings((JsonArray) element);
            }
            if (element instanceof JsonPrimitive && !(element instanceof JsonNull)) {
                return primitiveStrings(((JsonPrimitive) element).getContent());
            }
        }
        return CollectionsKt.emptyList();
    }

    /** Returns trimmed primitive text, or the first non-empty media reference inside an object or array. */
    public static String valueText(JsonElement value) {
        // Works recursively. An object is searched for url, src, cover, image and pic in that
        // order, each value read again through valueText, so {"cover":{"url":" a.jpg "}} gives
        // "a.jpg". An array gives the first element whose own text is non-empty, searched depth
        // first. JsonNull, null and anything without such text give "".
        if (value != null) {
            if (value instanceof JsonPrimitive && !(value instanceof JsonNull)) {
                return StringsKt.trim(((JsonPrimitive) value).getContent()).toString();
            }
            if (value instanceof JsonObject) {
                Iterator keys = CollectionsKt.listOf(new String[]{"url", "src", "cover", "image", "pic"}).iterator();
                while (keys.hasNext()) {
                    String[] path = {(String) keys.next()};
                    String text = valueText(JsonPaths.find((JsonObject) value, path));
                    if (text.length() > 0) {
                        return text;
                    }
                }
            } else if (value instanceof JsonArray) {
                Iterator items = ((Iterable) value).iterator();
                String found;
                // found is reset on each pass; the loop stops at the first non-empty text, or when
                // the items run out, leaving found null.
                do {
                    boolean hasNext = items.hasNext();
                    found = null;
                    if (!hasNext) {
                        break;
                    }
                    JsonElement item = (JsonElement) items.next();
                    String text = INSTANCE.valueText(item);
                    if (text.length() > 0) {
                        found = text;
                    }
                } while (found == null);
                if (found == null) {
                    return "";
                }
                return found;
            }
        }
        return "";
    }
}
