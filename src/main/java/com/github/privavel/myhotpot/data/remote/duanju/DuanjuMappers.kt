/*
 * Cleans and maps raw values from a source into the app's Drama model. cleanText sanitizes strings
 * and caps their length, and drama() uses it on the title, description and tags. drama() returns
 * null when DuanjuMappers.dramaId rejects the id. coverOf tries JSON keys in order until
 * DuanjuMappers.cover accepts a value. plainText strips markup only from text that contains '<'.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.ContentSourceRef
import com.github.privavel.myhotpot.core.model.ContentSourceRegistry
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.DramaId
import com.github.privavel.myhotpot.core.model.ReleaseStatus
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import unnamed.findElement

/**
 * Trims the text, drops control characters other than newline and tab,
 * and cuts the result to at most [maxLength] code points.
 */
internal fun cleanText(value: String?, maxLength: Int): String {
    // A null value is treated as empty, so callers always get a String and never null.
    val text = value?.trim() ?: ""
    // Works on UTF-16 chars, so a surrogate pair passes the filter intact. '\r' is an ISO control
    // character and is dropped.
    val filtered = text.filter { !Character.isISOControl(it) || it == '\n' || it == '\t' }
    if (filtered.isEmpty()) return ""
    // Counts code points, not chars, so with maxLength 3 a string of three emoji (six chars) is
    // returned as is.
    if (filtered.codePointCount(0, filtered.length) <= maxLength) return filtered
    val result = StringBuilder()
    var index = 0
    var count = 0
    // Advances by whole code points so a pair is never split. For example, "a😀b" with maxLength 2
    // yields "a😀".
    while (index < filtered.length && count < maxLength) {
        val codePoint = filtered.codePointAt(index)
        index += Character.charCount(codePoint)
        if (index > filtered.length) break
        result.appendCodePoint(codePoint)
        count++
    }
    return result.toString()
}

/**
 * Any blank optional text becomes null, and a totalEpisodes value of 0 or below becomes null.
 */
internal fun DuanjuSource.drama(
    id: String,
    title: String,
    description: String = "",
    cover: String? = null,
    category: String? = null,
    tags: List<String> = emptyList(),
    totalEpisodes: Int = 0,
    status: ReleaseStatus = ReleaseStatus.UNKNOWN,
    score: String? = null,
    views: String? = null,
    heat: String? = null,
    remark: String? = null,
): Drama? {
    // Returning early means no Drama is built from an id that cannot be mapped.
    val dramaId = DuanjuMappers.dramaId(this, id) ?: return null
    // The reference uses the canonical provider of this source, paired with the trimmed raw id
    // rather than the mapped dramaId.
    val providerId = ContentSourceRegistry.canonicalProvider(this.id)
    // The title can end up empty after cleaning, tags that clean to empty are dropped, and cover
    // is passed through unchanged.
    return Drama(
        id = DramaId(dramaId),
        title = cleanText(title.trim(), 256),
        description = cleanText(description.trim(), 2000).ifEmpty { null },
        coverUrl = cover,
        category = category?.trim()?.ifEmpty { null },
        tags = tags.map { cleanText(it.trim(), 64) }.filter { it.isNotEmpty() },
        totalEpisodes = totalEpisodes.takeIf { it > 0 },
        releaseStatus = status,
        score = score?.trim()?.ifEmpty { null },
        views = views?.trim()?.ifEmpty { null },
        heat = heat?.trim()?.ifEmpty { null },
        remark = remark?.trim()?.ifEmpty { null },
        sourceRefs = listOf(ContentSourceRef(providerId, id.trim())),
    )
}

/** The text as a JSON string literal, quotes included. */
internal fun quote(value: String): String = JsonPrimitive(value).toString()

/** Returns the first resolvable cover among the given keys of [root]. */
internal fun coverOf(baseUrl: String, root: JsonObject, vararg names: String): String? {
    // A missing key, or one whose value DuanjuMappers.cover returns null for, moves on to the next
    // key. With no names given the result is null.
    for (name in names) {
        val element = findElement(root, name) ?: continue
        val value = DuanjuJson.valueText(element)
        val cover = DuanjuMappers.cover(baseUrl, value)
        if (cover != null) return cover
    }
    return null
}

/** Strips short HTML tags, decodes common entities and collapses whitespace. */
internal fun plainText(raw: String): String {
    var text: String = raw
    // Text without '<' is returned untouched, including any entities and runs of spaces.
    if ('<' in text) {
        // Only tags of 1 to 80 chars are removed. "&amp;" is decoded last, so "&amp;lt;" becomes
        // "&lt;" and not "<". "<p>a\n  b</p>" becomes "a b".
        text = text.replace(Regex("<[^>]{1,80}>"), "")
            .replace("&nbsp;", " ")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&amp;", "&")
            .trim()
            .split(Regex("\\s+")).joinToString(" ")
    }
    return text
}
