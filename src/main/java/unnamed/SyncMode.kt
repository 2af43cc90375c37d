package unnamed

/** Where following and history are synced: nowhere, a GitHub gist, a Gitee gist or a WebDAV file. */
enum class SyncMode {
    NONE,
    GITHUB,
    GITEE,
    WEBDAV,
}
