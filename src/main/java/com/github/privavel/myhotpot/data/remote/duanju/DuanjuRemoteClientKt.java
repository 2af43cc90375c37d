/*
 * Helpers for a remote client: they clamp a catalog cursor to a page number, resolve a
 * DuanjuSource from a feed spec or content reference, recognise media URLs by file extension and
 * fingerprint a page of dramas. The two duanjuSource overloads differ only in input and failure
 * message, and both throw InvalidPayload for an unknown provider. pageSignature turns each digest
 * byte into hex through hexByte and formatHexByte.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import com.github.privavel.myhotpot.core.model.CatalogCursor;
import com.github.privavel.myhotpot.core.model.ContentSourceRef;
import com.github.privavel.myhotpot.core.model.Drama;
import com.github.privavel.myhotpot.core.model.MyHotpotFailure;
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class DuanjuRemoteClientKt {
    /**
     * Upper bound for catalog page numbers.
     */
    private static final int MAX_PAGE = 1000;

    /** Called by the byte formatter that pageSignature hands to joinToString. */
    public static CharSequence hexByte(byte b) {
        return formatHexByte(b);
    }

    /**
     * The cursor offset is used as the page number and clamped, so 0 or below gives 1 and 5000
     * gives 1000.
     */
    public static final int catalogPageNumber(CatalogCursor cursor) {
        return RangesKt.coerceIn(cursor.getOffset(), 1, MAX_PAGE);
    }

    public static final DuanjuSource duanjuSource(ContentFeedSpec spec) throws MyHotpotFailure.InvalidPayload {
        DuanjuSource source = DuanjuSource.Companion.fromProvider(spec.getProvider());
        if (source == null) {
            throw new MyHotpotFailure.InvalidPayload("目录来源无效", null, 2, null);
        }
        return source;
    }

    public static final boolean looksLikeMedia(String value) {
        if (!StringsKt.isBlank(value)
                && (StringsKt.startsWith(value, "http://", false)
                        || StringsKt.startsWith(value, "https://", false))) {
            // Only the path counts: a signed link carries a query after the extension.
            String withoutFragment = StringsKt.substringBefore(value, '#', value);
            String lower = StringsKt.substringBefore(withoutFragment, '?', withoutFragment).toLowerCase(Locale.ROOT);
            if (StringsKt.endsWith(lower, ".m3u8", false) || StringsKt.endsWith(lower, ".mp4", false)
                    || StringsKt.endsWith(lower, ".flv", false)) {
                return true;
            }
        }
        return false;
    }

    /** SHA-256 hex digest of the distinct drama IDs of a page, or null for an empty page. */
    static final String pageSignature(List<Drama> items) {
        try {
            ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            Iterator<Drama> iterator = items.iterator();
            while (iterator.hasNext()) {
                ids.add(iterator.next().getId().getValue());
            }
            List refs = CollectionsKt.toList(CollectionsKt.toMutableSet(ids));
            if (refs.isEmpty()) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A limit of -1 means no truncation, so the "..." marker is never used.
            byte[] bytes = CollectionsKt.joinToString(refs, "\n", "", "", -1, "...", null)
                    .getBytes(StandardCharsets.UTF_8);
            byte[] hash = digest.digest(bytes);
            return ArraysKt.joinToString(hash, "", "", "", -1, "...", b -> hexByte(b));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final CharSequence formatHexByte(byte b) {
        // %02x on a Byte prints its unsigned two's-complement value, so -1 gives ff and 10 gives
        // 0a.
        return String.format(Locale.ROOT, "%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
    }

    public static final DuanjuSource duanjuSource(ContentSourceRef ref) throws MyHotpotFailure.InvalidPayload {
        DuanjuSource source = DuanjuSource.Companion.fromProvider(ref.getProvider());
        if (source == null) {
            throw new MyHotpotFailure.InvalidPayload("详情来源无效", null, 2, null);
        }
        return source;
    }

    /**
     * Performs the same unchecked rethrow as in the decryption helpers.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
