package unnamed

/** The URL schemes a link may use. */
enum class UriSchemes(val schemes: Set<String>) {
    DEFAULT(setOf("http", "https")),
}
