/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters. Any exception, including checked ones from the digest lookup, is rethrown unchanged
 * through rethrow.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import kotlin.collections.ArraysKt;

public final class DuanjuHttpKt {
    public static final String duanjuMd5(String str) {
        try {
            str.getClass(); 
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
            bytes.getClass(); 
            byte[] digest = instance.digest(bytes);
            digest.getClass(); 
            // A limit of -1 means the digest is joined without truncation.
            return ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> formatByte(b));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final CharSequence formatByte(byte b) {
        // "%02x" keeps leading zeros, so byte 0x0a becomes "0a" and every byte gives exactly two
        // characters.
        return String.format(Locale.ROOT, "%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
