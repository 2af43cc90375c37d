/*
 * Converts a hex string into bytes, reading two characters per byte.
 */
package com.github.privavel.myhotpot.data.remote.github;

import kotlin.text.CharsKt;

public final class ApkUpdateRepositoryKt {
    static final byte[] decodeHex(String hex) {
        // Odd lengths drop the last character ("abc" yields one byte), non-hex pairs throw
        // NumberFormatException, and "ff" wraps to byte -1.
        int size = hex.length() / 2;
        byte[] bytes = new byte[size];
        for (int index = 0; index < size; index++) {
            int start = index * 2;
            String pair = hex.substring(start, start + 2);
            CharsKt.checkRadix(16);
            bytes[index] = (byte) Integer.parseInt(pair, 16);
        }
        return bytes;
    }
}
