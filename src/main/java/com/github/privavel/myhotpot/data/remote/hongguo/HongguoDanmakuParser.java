/*
 * Turns one danmaku response body into a page of comments that fall inside a requested time
 * window. parse checks the envelope (a data object, a data_list array, and an extra object holding
 * the next-query time as a number) and the window bounds, then clamps that cursor to the window
 * end. Each array entry goes through hongguoDanmakuItem with one shared set of ids, so duplicates
 * are dropped. cleanText normalises the text of each entry. The kept items are sorted by time and
 * capped, and the total count comes from a JSON document stored as a string under
 * common_list_info.cursor.
 */
package com.github.privavel.myhotpot.data.remote.hongguo;

import com.github.privavel.myhotpot.core.model.DanmakuItem;
import com.github.privavel.myhotpot.core.model.MyHotpotFailure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import unnamed.JsonAccess;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

public final class HongguoDanmakuParser {
    public static final int $stable = 0;

    /**
     * Applied after sorting, so the earliest items by time are the ones kept.
     */
    private static final int MAX_ITEMS = 90;

    /**
     * Counted in Unicode code points by cleanText, not in chars.
     */
    private static final int MAX_TEXT_LENGTH = 180;

    /**
     * Entries whose id is longer than this are dropped, not shortened.
     */
    private static final int MAX_ID_LENGTH = 120;

    public static final long DANMAKU_WINDOW_MS = 30000L;

    /**
     * 86,400,000 ms is 24 hours, the upper bound for both the window end and the server cursor.
     */
    public static final long DANMAKU_MAX_DURATION_MS = 86400000L;

    public static final HongguoDanmakuParser INSTANCE = new HongguoDanmakuParser();

    /**
     * Throws InvalidPayload when any required part of the envelope is missing or malformed, or
     * when the window is invalid. The page's end is the clamped cursor, not necessarily toMs.
     */
    public final HongguoDanmakuPage parse(JsonObject body, String groupId, long fromMs, long toMs) throws MyHotpotFailure.InvalidPayload {
        JsonObject data = JsonAccess.objectField(body, "data");
        if (data == null) {
            throw new MyHotpotFailure.InvalidPayload("\u7ea2\u679c\u5f39\u5e55\u54cd\u5e94\u7f3a\u5c11 data");
        }
        JsonElement dataList = JsonAccess.elementField(data, "data_list");
        JsonArray dataArray = dataList instanceof JsonArray ? (JsonArray) dataList : null;
        if (dataArray == null) {
            throw new MyHotpotFailure.InvalidPayload("\u7ea2\u679c\u5f39\u5e55 data_list \u683c\u5f0f\u5f02\u5e38");
        }
        Iterable<JsonElement> items = CollectionsKt.toList(dataArray);
        JsonObject extra = JsonAccess.objectField(data, "extra");
        if (extra == null) {
            throw new MyHotpotFailure.InvalidPayload("\u7ea2\u679c\u5f39\u5e55\u54cd\u5e94\u7f3a\u5c11\u6e38\u6807");
        }
        // The cursor arrives as a string, read with an 8192 length limit, and must parse as a
        // long.
        String nextTimeText = JsonAccess.stringFieldLimited(extra, new String[]{"next_query_danmaku_list_time"}, 8192);
        Long nextTime = nextTimeText == null ? null : StringsKt.toLongOrNull(nextTimeText);
        if (nextTime == null) {
            throw new MyHotpotFailure.InvalidPayload("\u7ea2\u679c\u5f39\u5e55\u6e38\u6807\u683c\u5f0f\u5f02\u5e38");
        }
        long nextTimeValue = nextTime;
        long nextCursorMs;
        // The window needs 0 <= fromMs < toMs <= 24h, and the cursor must lie after fromMs and
        // within 24h. A cursor past toMs is allowed but clamped: with fromMs 0 and toMs 30000, a
        // cursor of 45000 gives 30000, while 12000 stays 12000.
        if (fromMs < 0L || toMs <= fromMs || toMs > DANMAKU_MAX_DURATION_MS || nextTimeValue <= fromMs || nextTimeValue > DANMAKU_MAX_DURATION_MS) {
            throw new MyHotpotFailure.InvalidPayload("\u7ea2\u679c\u5f39\u5e55\u65f6\u95f4\u6bb5\u65e0\u6548");
        } else {
            nextCursorMs = nextTimeValue <= toMs ? nextTimeValue : toMs;
        }

        // Shared across every entry of this call, so when an id repeats, the first accepted entry
        // in array order wins.
        Set<String> seenIds = new HashSet();
        List<DanmakuItem> parsedItems = new ArrayList();
        for (JsonElement rawItem : items) {
            JsonObject entryContainer = rawItem instanceof JsonObject ? (JsonObject) rawItem : null;
            // Entries that are not JSON objects are skipped. The upper bound passed on is the
            // clamped cursor, so items at or after it are left out of this page.
            DanmakuItem item = (entryContainer == null) ? null : hongguoDanmakuItem(entryContainer, groupId, fromMs, nextCursorMs, seenIds);
            if (item != null) parsedItems.add(item);
        }
        // Sorted by timeMs before truncating, so the cap drops the latest items. Ties keep their
        // array order because the sort is stable.
        List<DanmakuItem> sortedItems = CollectionsKt.take(CollectionsKt.sortedWith(parsedItems, new Comparator() {
            public int compare(Object a, Object b) {
                return Long.valueOf(((DanmakuItem) a).getTimeMs()).compareTo(((DanmakuItem) b).getTimeMs());
            }
        }), MAX_ITEMS);
        // Missing or unreadable count data gives 0 rather than failing the parse.
        long totalCount = hongguoDanmakuTotalCount(data);
        return new HongguoDanmakuPage(sortedItems, fromMs, nextCursorMs, totalCount);
    }

    private HongguoDanmakuParser() {
    }

    /**
     * Returns null when any of these is true: a required object is missing, group_id differs from
     * groupId, status is not "1", there is no offset_time, the id is missing or too long, the
     * cleaned text is empty, or the time is outside [fromMs, toMs).
     */
    private final DanmakuItem hongguoDanmakuItem(JsonObject entryContainer, String groupId, long fromMs, long toMs, Set<String> seenIds) {
        JsonObject comment = JsonAccess.objectField(entryContainer, "comment");
        if (comment == null) return null;
        JsonObject common = JsonAccess.objectField(comment, "common");
        if (common == null) return null;
        if (!Intrinsics.areEqual(JsonAccess.stringField(common, "group_id"), groupId) || !Intrinsics.areEqual(JsonAccess.stringField(common, "status"), "1")) return null;
        JsonObject expand = JsonAccess.objectField(comment, "expand");
        if (expand == null) return null;
        Long offsetMs = JsonAccess.longField(expand, "offset_time");
        if (offsetMs == null) return null;
        long timeMs = offsetMs;
        String id = JsonAccess.stringField(comment, "comment_id", "id");
        if (id != null) {
            if (id.length() > MAX_ID_LENGTH) id = null;
        }
        if (id == null) return null;
        JsonObject content = JsonAccess.objectField(common, "content");
        // Text is looked for first in a nested content object, then directly on common.
        String text = content != null ? JsonAccess.stringField(content, "text", "content") : null;
        if (text == null) {
            text = JsonAccess.stringField(common, "content", "text");
        }
        String cleaned = cleanText(text);
        // seenIds.add comes last in the condition, so an id is recorded only when its entry passes
        // every other check. A rejected entry does not block a later entry with the same id.
        if (cleaned == null || timeMs < fromMs || timeMs >= toMs || !seenIds.add(id)) return null;
        return new DanmakuItem(id, cleaned, timeMs);
    }

    /**
     * The cursor field is itself JSON text. It is parsed with a 2,097,152 limit, and its
     * danmaku_count is read, with missing values giving 0 and negative values also giving 0.
     */
    private final long hongguoDanmakuTotalCount(JsonObject data) {
        JsonObject commonListInfo = JsonAccess.objectField(data, "common_list_info");
        String cursor = (commonListInfo == null) ? null : JsonAccess.stringFieldLimited(commonListInfo, new String[]{"cursor"}, 8192);
        if (cursor == null) return 0L;
        JsonObject cursorObject = JsonAccess.parseObject(2097152, cursor);
        if (cursorObject == null) return 0L;
        Long count = JsonAccess.longField(cursorObject, "danmaku_count");
        if (count == null) return 0L;
        long countValue = count;
        return (countValue < 0L) ? 0L : countValue;
    }

    /**
     * Returns null for null input or for text that is empty after cleaning. Text longer than 180
     * code points is cut and ends with a single '…', so 200 code points become 181.
     */
    private final String cleanText(String raw) {
        if (raw == null) return null;
        String input = StringsKt.trim(raw).toString();
        // Control characters and line/paragraph separators become plain spaces
        List<Character> chars = new ArrayList<>(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isISOControl(c) || c == '\u2028' || c == '\u2029') {
                c = ' ';
            }
            chars.add(c);
        }
        // Rebuilds the string from the mapped characters with no separator.
        String stripped = CollectionsKt.joinToString(chars, "", "", "", -1, "...", null);
        // Runs of any whitespace, including the spaces just produced, shrink to one space.
        String collapsed = Pattern.compile("\\s+").matcher(stripped).replaceAll(" ");
        String out = StringsKt.trim(collapsed).toString();
        if (out.length() <= 0) return null;
        // Truncate to at most 180 code points
        int cpEnd = 0;
        int count = 0;
        while (cpEnd < out.length()) {
            if (count >= MAX_TEXT_LENGTH) break;
            // Steps one or two chars per code point, so a surrogate pair is never split at the
            // cut.
            cpEnd += Character.charCount(Character.codePointAt(out, cpEnd));
            count++;
        }
        String head = out.substring(0, cpEnd);
        // The ellipsis is added only when something was actually cut off.
        return cpEnd == out.length() ? head : head + '\u2026';
    }
}
