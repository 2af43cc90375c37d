// Part of the stand-in server: the duanju sites' data sets (stubs/server/data/duanju-<site>.json),
// dramas with their episodes, and the lookups each duanju site computes its answers from.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@Serializable
class DuanjuEpisode(val number: Int, val title: String = "", val url: String = "")

@Serializable
class DuanjuShow(
    val id: String,
    val title: String,
    val intro: String = "",
    val cover: String = "",
    val category: String = "",
    val tags: List<String> = emptyList(),
    val remark: String = "",
    val finished: Boolean = false,
    val views: Int = 0,
    val episodes: List<DuanjuEpisode> = emptyList(),
)

@Serializable
class DuanjuCatalog(val categories: Map<String, String> = emptyMap(), val shows: List<DuanjuShow>) {
    fun show(id: String?): DuanjuShow? = shows.firstOrNull { it.id == id }

    /** The shows of a category; a blank category lists them all. */
    fun inCategory(category: String?): List<DuanjuShow> =
        shows.filter { category.isNullOrBlank() || it.category == category }

    /** The shows whose title or tags hold the keyword; a blank keyword finds none. */
    fun search(keyword: String?): List<DuanjuShow> =
        if (keyword.isNullOrBlank()) emptyList() else shows.filter { keyword in it.title || keyword in it.tags }
}

fun duanjuCatalog(site: String): DuanjuCatalog = Json.decodeFromString(dataFile("duanju-$site.json"))

/** A JSON element built from maps, lists, strings, numbers, booleans and null. */
fun jsonOf(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to jsonOf(it.value) })
    is List<*> -> JsonArray(value.map(::jsonOf))
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    else -> JsonPrimitive(value.toString())
}
