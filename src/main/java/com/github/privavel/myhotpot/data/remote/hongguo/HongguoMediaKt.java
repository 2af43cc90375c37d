/*
 * Holds the low-level decoding helpers for this source's media data. A strict Base64 decoder
 * rejects any input the standard alphabet could not have produced exactly, and there is also a
 * hex-to-bytes converter. Two helpers unwrap JSON that arrives encoded inside a JSON string. An
 * HLS detector looks at the URL path extension and at format-like query parameters.
 */
package com.github.privavel.myhotpot.data.remote.hongguo;

import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import unnamed.JsonAccess;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class HongguoMediaKt {
@org.jetbrains.annotations.NotNull()
private static final java.lang.String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

@org.jetbrains.annotations.NotNull()
private static final java.util.Set<java.lang.String> HONGGUO_HLS_QUERY_KEYS = SetsKt.setOf(new String[]{"format", "type", "mime_type",
        "container"});

/**
 * Maps the standard alphabet to 0–63, for example 'A' to 0, 'a' to 26, '0' to 52 and '/' to 63.
 * Callers check characters against the alphabet first, so the throw is not reached from
 * decodeHongguoBase64.
 */
private static final int base64Value(char c) {
    if (c >= 'A' && c <= 'Z') {
        return c - 'A';
    }
    if (c >= 'a' && c <= 'z') {
        return c - 'a' + 26;
    }
    if (c >= '0' && c <= '9') {
        return c - '0' + 52;
    }
    if (c == '+') {
        return 62;
    }
    if (c == '/') {
        return 63;
    }
    throw new IllegalStateException("invalid base64");
}

/**
 * Accepts only a trimmed length of 1 to 2,097,152 with no inner whitespace and correct padding.
 * Every data character must be in the standard alphabet, and unused trailing bits must be zero.
 * Any breach throws IllegalArgumentException.
 */
static final byte[] decodeHongguoBase64(java.lang.String value) {
    String trimmed = StringsKt.trim(value).toString();
    if (trimmed.length() > 0 && trimmed.length() <= 2097152) {
        for (int i = 0; i < trimmed.length(); i++) {
            if (CharsKt.isWhitespace(trimmed.charAt(i))) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        // dataEnd is the first '=', and everything after it must also be '='.
        int dataEnd = StringsKt.indexOf(trimmed, '=', 0, false);
        if (dataEnd >= 0) {
            // Padding may only appear at the end, as one or two '=' in a full quartet
            String padding = trimmed.substring(dataEnd);
            for (int i = 0; i < padding.length(); i++) {
                if (padding.charAt(i) != '=') {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            int paddingLength = trimmed.length() - dataEnd;
            // One or two '=' and a total length that is a multiple of 4. So "QQ==" passes, while
            // "QQ=" (length 3) and "Q===" (three '=') are rejected.
            if (paddingLength < 1 || paddingLength >= 3 || trimmed.length() % 4 != 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        } else {
            // With no padding, a length that is 1 more than a multiple of 4 would leave a lone
            // 6-bit character that cannot form a byte.
            if (trimmed.length() % 4 == 1) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            dataEnd = trimmed.length();
        }
        String encoded = trimmed.substring(0, dataEnd);
        for (int i = 0; i < encoded.length(); i++) {
            if (!StringsKt.contains(BASE64_ALPHABET, encoded.charAt(i), false)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        // Unused trailing bits of the last character must be zero
        int remainder = dataEnd % 4;
        if (remainder == 2 && (base64Value(trimmed.charAt(dataEnd - 1)) & 0xf) != 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (remainder == 3 && (base64Value(trimmed.charAt(dataEnd - 1)) & 3) != 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The JDK basic decoder accepts both padded and unpadded input, so both forms checked
        // above decode.
        return Base64.getDecoder().decode(trimmed);
    }
    throw new IllegalArgumentException("Failed requirement.");
}

/**
 * Needs an even length of hex digits in either case. Each pair becomes one byte, so "0aFF" gives
 * {10, -1}. An empty string gives an empty array.
 */
static final byte[] hexToBytes(java.lang.String hex) {
    if (hex.length() % 2 == 0) {
        for (int i = 0; i < hex.length(); i++) {
            if (!StringsKt.contains("0123456789abcdefABCDEF", hex.charAt(i), false)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        int size = hex.length() / 2;
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            int start = i * 2;
            bytes[i] = (byte) Integer.parseInt(hex.substring(start, start + 2), 16);
        }
        return bytes;
    }
    throw new IllegalArgumentException("Failed requirement.");
}

/**
 * Returns the element itself, or, for a JSON string, the JSON it encodes (null if it does not parse).
 */
public static final JsonElement hongguoJsonElementOrEncoded(JsonElement element) {
    // Only JSON string primitives are re-parsed. Other elements, including null, come back
    // unchanged, and any parse failure gives null instead of throwing.
    if (element instanceof JsonPrimitive && ((JsonPrimitive) element).isString()) {
        try {
            element = JsonAccess.json.parseToJsonElement(((JsonPrimitive) element).getContent());
        } catch (Throwable ignored) {
            element = null;
        }
    }
    return element;
}

/**
 * Null unless the element, or the JSON it encodes, is an object.
 */
public static final JsonObject hongguoJsonObjectOrEncoded(JsonElement element) {
    JsonElement resolved = hongguoJsonElementOrEncoded(element);
    if (resolved instanceof JsonObject) {
        return (JsonObject) resolved;
    }
    return null;
}

public static final boolean isHongguoHlsUrl(@org.jetbrains.annotations.NotNull()
java.lang.String url) {
    String normalized = StringsKt.trim(StringsKt.substringBefore(url, '#', url)).toString().toLowerCase(Locale.ROOT);
    if (StringsKt.endsWith(StringsKt.substringBefore(normalized, '?', normalized), ".m3u8", false)) {
        return true;
    }
    // Parameters are split on '&' and are not URL-decoded. "?type=application/x-mpegURL" matches
    // through "mpegurl" once lowercased, but a percent-encoded value would not.
    List<String> params = StringsKt.split(StringsKt.substringAfter(normalized, '?', ""), new char[]{'&'}, false, 0);
    for (String param : params) {
        String key = StringsKt.substringBefore(param, '=', param);
        String value = StringsKt.substringAfter(param, '=', "");
        if (HONGGUO_HLS_QUERY_KEYS.contains(key)
                && (StringsKt.contains(value, "m3u8", false) || StringsKt.contains(value, "mpegurl", false))) {
            return true;
        }
    }
    return false;
}
}
