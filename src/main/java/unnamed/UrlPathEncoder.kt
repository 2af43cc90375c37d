package unnamed

/** Percent-encodes one URL path segment ("a b/c" becomes "a%20b%2Fc"). */
object UrlPathEncoder {
    fun encode(segment: String): String = Url.encodeQueryComponent(segment)
}
