package unnamed

object TextFormats {
    /** The number between a prefix and a suffix, as in 第3集. */
    @JvmStatic
    fun format(number: Int, prefix: String, suffix: String): String = "$prefix$number$suffix"
}
