package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Reads JSON by key paths: each key steps into the object found under the one before. */
object JsonPaths {
    @JvmField
    val json: Json = JsonAccess.json

    @JvmStatic
    fun find(root: JsonObject?, path: Array<out String>): JsonElement? {
        var current: JsonElement? = root
        for (key in path) current = (current as? JsonObject)?.get(key) ?: return null
        return current
    }

    @JvmStatic
    fun findArray(root: JsonObject?, path: Array<out String>): JsonArray? = find(root, path) as? JsonArray

    @JvmStatic
    fun findObject(root: JsonObject?, path: Array<out String>): JsonObject? = find(root, path) as? JsonObject

    /** The text parsed as a JSON object, or null when it is longer than [maxChars] or not one. */
    @JvmStatic
    fun parseObjectOrNull(maxChars: Int, text: String): JsonObject? = parseJsonObject(maxChars, text)
}
