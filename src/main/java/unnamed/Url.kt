package unnamed

import java.net.URLEncoder

/** URL building helpers. */
object Url {
    /** Percent-encodes a query value in UTF-8; a space becomes %20. */
    fun encodeQueryComponent(value: String): String = URLEncoder.encode(value, Charsets.UTF_8).replace("+", "%20")
}
