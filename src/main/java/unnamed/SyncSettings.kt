package unnamed

/**
 * The user's sync choice and the credentials of each service; blank means not set. A gist id is
 * blank until the first write creates the gist.
 */
data class SyncSettings(
    val mode: SyncMode = SyncMode.NONE,
    val githubToken: String = "",
    val giteeToken: String = "",
    val githubGistId: String = "",
    val giteeGistId: String = "",
    val webDavUrl: String = "",
    val webDavUser: String = "",
    val webDavPassword: String = "",
)
