package unnamed

/** Percent-encoding (UTF-8) of URL parts: every byte but the unreserved characters is escaped. */
object UrlEncoding {
    class Encoder {
        fun encode(value: String): String = buildString {
            value.toByteArray(Charsets.UTF_8).forEach { byte ->
                val code = byte.toInt() and 0xff
                val char = code.toChar()
                if (char in 'A'..'Z' || char in 'a'..'z' || char in '0'..'9' || char in "-._~") append(char)
                else append('%').append("%02X".format(code))
            }
        }
    }

    @JvmField
    val QUERY = Encoder()

    @JvmStatic
    fun encodePathSegment(value: String): String = QUERY.encode(value)
}
