package unnamed

import java.net.URLEncoder

/** Percent-encodes one URL path segment ("a b/c" becomes "a%20b%2Fc"). */
object UrlPathEncoder {
    fun encode(segment: String): String = URLEncoder.encode(segment, "UTF-8").replace("+", "%20")
}
