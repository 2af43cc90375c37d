package unnamed

/** Encoders for the parts of a URL. */
object UrlEncoding {
    fun interface Encoder {
        fun encode(value: String): String
    }

    val queryEncoder = Encoder { Url.encodeQueryComponent(it) }

    /** Escapes every byte but the unreserved characters, as [encodePathSegment] does. */
    @JvmField
    val QUERY = Encoder { encodePathSegment(it) }

    /** Percent-encodes every UTF-8 byte except RFC 3986's unreserved characters. */
    @JvmStatic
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
