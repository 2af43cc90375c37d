package unnamed

/** Encoders for the parts of a URL. */
object UrlEncoding {
    fun interface Encoder {
        fun encode(value: String): String
    }

    val queryEncoder = Encoder { Url.encodeQueryComponent(it) }

    /** Percent-encodes every UTF-8 byte except RFC 3986's unreserved characters. */
    fun encodePathSegment(value: String): String = buildString {
        for (byte in value.toByteArray(Charsets.UTF_8)) {
            val char = (byte.toInt() and 0xFF).toChar()
            if (char in 'A'..'Z' || char in 'a'..'z' || char in '0'..'9' || char in "-._~") {
                append(char)
            } else {
                append('%').append("%02X".format(byte.toInt() and 0xFF))
            }
        }
    }
}
