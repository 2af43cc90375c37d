/*
 * Turns free-form text into bounded, comparable values: cleaned strings, deduplicated tags, dates
 * from epoch numbers or embedded yyyy-m-d text, release status, validated search queries and
 * ranking keys. The functions share no state; blank or unusable input mostly yields null, but
 * searchQuery throws.
 */
package com.github.privavel.myhotpot.core.model

import java.text.Normalizer
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

internal object TextNormalizer {
    private val dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    /**
     * Control characters other than newline and tab are removed, and blank input returns null
     * before truncation to maxChars.
     */
    fun clean(value: String?, maxChars: Int = 4_096): String? =
        value?.trim()
            ?.filter { it == '\n' || it == '\t' || !it.isISOControl() }
            ?.takeIf { it.isNotEmpty() }
            ?.take(maxChars)

    fun epochDate(value: String?, zoneId: ZoneId = ZoneId.of("Asia/Shanghai")): LocalDate? {
        val normalized = value?.trim() ?: return null
        // Non-numeric, non-positive or non-finite input returns null; for example 1700000000
        // becomes 1700000000000 ms.
        val raw = normalized.toDoubleOrNull()
            ?.takeIf { it.isFinite() && it > 0.0 }
            ?: return null
        // Values below 1e11 are taken as seconds, larger ones as milliseconds.
        val milliseconds = if (raw >= 100_000_000_000.0) raw else raw * 1_000.0
        return runCatching { Instant.ofEpochMilli(milliseconds.toLong()).atZone(zoneId).toLocalDate() }
            .getOrNull()
    }

    /**
     * Counts code points rather than chars, so a surrogate pair is never split.
     */
    fun String.limitCodePoints(maxCodePoints: Int): String {
        require(maxCodePoints >= 0)
        if (codePointCount(0, length) <= maxCodePoints) return this
        val end = offsetByCodePoints(0, maxCodePoints)
        return substring(0, end)
    }

    fun normalizeDate(value: String?): LocalDate? {
        val text = value?.trim().orEmpty()
        if (text.isEmpty()) return null
        // Returns the first match that parses, so "2024-3-5" becomes 2024-03-05, while a
        // strict-parse failure like 2024-02-30 moves on to the next match.
        return pattern.findAll(text).firstNotNullOfOrNull { match ->
            runCatching {
                LocalDate.parse(
                    "%04d-%02d-%02d".format(
                        Locale.ROOT,
                        match.groupValues[1].toInt(),
                        match.groupValues[2].toInt(),
                        match.groupValues[3].toInt(),
                    ),
                    dateFormatter,
                )
            }.getOrNull()
        }
    }

    /**
     * An explicit status wins; ongoing markers are checked first because one of them contains a
     * finished marker.
     */
    fun releaseStatus(subtitle: String?, status: String?): ReleaseStatus = when (status?.trim()) {
        "1" -> ReleaseStatus.FINISHED
        "0" -> ReleaseStatus.ONGOING
        else -> {
            val text = subtitle.orEmpty()
            when {
                "未完结" in text || "更新至" in text || "连载" in text -> ReleaseStatus.ONGOING
                episodeFinished.containsMatchIn(text) || "完结" in text -> ReleaseStatus.FINISHED
                else -> ReleaseStatus.UNKNOWN
            }
        }
    }

    fun searchQuery(value: String, maxCodePoints: Int = 80): String {
        val query = value.trim()
        // Empty, overlong (by code points) or control-character input, or input rejected by
        // isWellFormedUtf16, throws InvalidPayload.
        if (!(
                query.isNotEmpty() &&
                    query.codePointCount(0, query.length) <= maxCodePoints &&
                    query.none(Char::isISOControl) &&
                    isWellFormedUtf16(query)
                )
        ) {
            throw MyHotpotFailure.InvalidPayload("搜索词需要是 1 至 80 个字符")
        }
        return query
    }

    fun searchRankText(value: String): String {
        // NFKC folds full-width forms before lowercasing; if stripping empties the text, the
        // trimmed lowered form is kept.
        val lowered = Normalizer.normalize(value, Normalizer.Form.NFKC).lowercase(Locale.ROOT)
        return lowered
            .filterNot { it.isWhitespace() || isSearchPunctuation(it) }
            .ifEmpty { lowered.trim() }
    }

    /**
     * The linked set drops duplicates in first-seen order, so ["a/b", "b,c"] gives [a, b, c].
     */
    fun tags(values: Iterable<String?>, maxItems: Int = 32): List<String> =
        values.flatMap { raw -> (raw.orEmpty()).split(',', '/', '，', '、', '|') }
            .mapNotNull { clean(it, maxChars = 80) }
            .toCollection(linkedSetOf())
            .take(maxItems.coerceAtLeast(0))

    /**
     * Month and day ranges are checked by LocalDate.parse, not here.
     */
    private val pattern = Regex("(20[0-9]{2}|2100)-([0-9]{1,2})-([0-9]{1,2})")
    private val episodeFinished = Regex("(?:全\\s*\\d+\\s*集|\\d+\\s*集全|已完结|大结局)")
}
