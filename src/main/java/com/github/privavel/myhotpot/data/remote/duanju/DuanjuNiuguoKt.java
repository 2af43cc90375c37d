/*
 * Unwraps encrypted responses. The body is trimmed Base64 text of AES ciphertext in ECB mode; it
 * is decoded, decrypted, stripped of PKCS#7 padding by hand and parsed as a JSON object through
 * DuanjuJson.parse. Each failing stage throws MyHotpotFailure.InvalidPayload with a message that
 * starts with the caller's resource text. niuguoDecryptKey turns a key string into 16 bytes that
 * fit the secretKey argument. niuguoRequestUri reduces a URL to its path and query.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import com.github.privavel.myhotpot.core.model.MyHotpotFailure;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kotlinx.serialization.json.JsonObject;
import okhttp3.HttpUrl;
import okio.ByteString;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class DuanjuNiuguoKt {
    /**
     * AES works on 16-byte blocks; the key is sized by the same count, which makes it an AES-128
     * key.
     */
    private static final int AES_BLOCK_BYTES = 16;
    private static final String AES_ECB_NO_PADDING = "AES/ECB/NoPadding";

    /** Uses the key string's UTF-8 bytes, cut or zero-padded to one AES block. */
    public static final byte[] niuguoDecryptKey(String key) {
        // A 20-byte key keeps its first 16 bytes, and a 5-byte key gets 11 zero bytes appended.
        // The cut is by bytes, so a multi-byte UTF-8 character can be split.
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = new byte[AES_BLOCK_BYTES];
        ArraysKt.copyInto(bytes, keyBytes, 0, 0, Math.min(bytes.length, AES_BLOCK_BYTES));
        return keyBytes;
    }

    /**
     * Converts an encrypted Base64 response into a JSON object. The caller
     * supplies the key and a short failure context.
     */
    public static final JsonObject niuguoDecryptResponse(byte[] body, byte[] secretKey, String resource) {
        // Anything thrown below, including the InvalidPayload failures, is rethrown unchanged
        // through sneakyThrow.
        try {
            String encodedResponse = StringsKt.trim(new String(body, StandardCharsets.UTF_8)).toString();
            if (encodedResponse.length() == 0) {
                throw new MyHotpotFailure.InvalidPayload(resource.concat("返回了空响应"), null, 2, null);
            }
            // okio returns null rather than throwing for text that is not Base64.
            ByteString decoded = ByteString.decodeBase64(encodedResponse);
            if (decoded == null) {
                throw new MyHotpotFailure.InvalidPayload(resource.concat("响应不是有效的 Base64 数据"), null, 2, null);
            }
            byte[] encrypted = decoded.toByteArray();
            // ECB with NoPadding only accepts whole blocks, so a 20-byte body is refused here with
            // its own message before the cipher sees it.
            if (encrypted.length == 0 || encrypted.length % AES_BLOCK_BYTES != 0) {
                throw new MyHotpotFailure.InvalidPayload(resource.concat("响应长度不符合加密块要求"), null, 2, null);
            }
            byte[] decrypted;
            try {
                Cipher cipher = Cipher.getInstance(AES_ECB_NO_PADDING);
                // A key that is not 16, 24 or 32 bytes makes init throw an InvalidKeyException,
                // which is reported as a decryption failure.
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"));
                decrypted = cipher.doFinal(encrypted);
            } catch (GeneralSecurityException e) {
                throw new MyHotpotFailure.InvalidPayload(resource.concat("响应解密失败"), null, 2, null);
            }
            // Bad padding gets the same message as a cipher error.
            byte[] plaintext = niuguoPkcs7Unpad(decrypted);
            if (plaintext == null) {
                throw new MyHotpotFailure.InvalidPayload(resource.concat("响应解密失败"), null, 2, null);
            }
            JsonObject result = DuanjuJson.INSTANCE.parse(new String(plaintext, StandardCharsets.UTF_8));
            if (result == null) {
                throw new MyHotpotFailure.InvalidPayload(resource.concat("响应解密后不是有效数据"), null, 2, null);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The last byte, read unsigned, gives the pad length p, which must be from 1 to 16, and the
     * last p bytes must all equal p. For 32 bytes ending in four 0x04 bytes the result is the
     * first 28 bytes; a last byte of 0 or above 16 gives null.
     */
    private static final byte[] niuguoPkcs7Unpad(byte[] data) {
        // NoPadding never removes padding, so the full plaintext must be a block multiple.
        if (data.length != 0 && data.length % AES_BLOCK_BYTES == 0) {
            if (data.length == 0) {
                throw new NoSuchElementException("Array is empty.");
            }
            int padding = data[data.length - 1] & 0xff;
            if (padding >= 1 && padding <= AES_BLOCK_BYTES && padding <= data.length) {
                int index = data.length - padding;
                int length = data.length;
                for (; index < length; index++) {
                    if ((data[index] & 0xff) != padding) {
                        return null;
                    }
                }
                return Arrays.copyOf(data, data.length - padding);
            }
        }
        return null;
    }

    /** Returns the encoded path and query of a URL, or the input when it does not parse. */
    public static final String niuguoRequestUri(String value) {
        HttpUrl url = HttpUrl.parse(value);
        if (url == null) {
            return value;
        }
        String query = url.encodedQuery();
        if (query != null && query.length() != 0) {
            return url.encodedPath() + "?" + query;
        }
        return url.encodedPath();
    }

    /**
     * The erased generic cast throws the given throwable as is, checked or not, without declaring
     * it. The RuntimeException return type only lets callers write throw sneakyThrow(...); the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
