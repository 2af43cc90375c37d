/*
 * Reads and writes one JSON sync document on a remote store picked by settings.mode. The store is
 * either the SYNC_FILE_NAME file inside a gist-style snippet on GITHUB or GITEE, or a single
 * WebDAV URL. read and write move to the IO dispatcher and dispatch by mode, and every request
 * goes through execute, which wraps IO errors, while responseFailure maps HTTP error codes.
 * Tokens, snippet ids and WebDAV credentials are checked before a request is built, and outgoing
 * documents and response bodies are both capped at 2 MiB. write returns the snippet id, which is
 * newly assigned on the first write, so a caller can store it for later reads; WebDAV writes
 * return null.
 */
package com.github.privavel.myhotpot.data.remote.sync

import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import unnamed.SyncMode
import unnamed.SyncSettings
import unnamed.UriParser
import unnamed.readBytesUpTo

internal class SyncRemoteStore(
    private val httpClient: OkHttpClient
) {
    /**
     * Content is null when no snippet id is set, when the snippet has no sync file, or when the
     * WebDAV file answers 404, so callers can treat it as no remote data yet; NONE mode throws
     * instead.
     */
    suspend fun read(settings: SyncSettings): SyncRemotePayload = withContext(Dispatchers.IO) {
        when (settings.mode) {
            SyncMode.NONE -> throw MyHotpotFailure.InvalidPayload("未选择同步方式")
            SyncMode.GITHUB -> readSnippet(settings, SnippetProvider.GITHUB)
            SyncMode.GITEE -> readSnippet(settings, SnippetProvider.GITEE)
            SyncMode.WEBDAV -> readWebDav(settings)
        }
    }

    suspend fun write(settings: SyncSettings, content: String): String? = withContext(Dispatchers.IO) {
        // Size is counted in UTF-8 bytes, not characters: 700,000 three-byte CJK characters make
        // 2,100,000 bytes, which is above the 2,097,152 limit, so the write is rejected before any
        // request.
        if (content.toByteArray(Charsets.UTF_8).size.toLong() > MAX_DOCUMENT_BYTES) {
            throw MyHotpotFailure.LocalData("同步数据过大，请清理过旧记录后重试")
        }
        when (settings.mode) {
            SyncMode.NONE -> throw MyHotpotFailure.InvalidPayload("未选择同步方式")
            SyncMode.GITHUB -> writeSnippet(settings, SnippetProvider.GITHUB, content)
            SyncMode.GITEE -> writeSnippet(settings, SnippetProvider.GITEE, content)
            // WebDAV has no server-assigned id, so the caller gets null here.
            SyncMode.WEBDAV -> {
                writeWebDav(settings, content)
                null
            }
        }
    }

    private suspend fun readSnippet(settings: SyncSettings, provider: SnippetProvider): SyncRemotePayload {
        val token = requireToken(settings.token(provider))
        // A blank id returns an empty payload without a remoteId and sends no request, but the
        // token was already validated, so a bad token still fails.
        val gistId = settings.remoteId(provider).trim().ifBlank { return SyncRemotePayload(content = null) }
        requireIdentifier(gistId)

        // 文件被截断或内嵌 content 为空时改为读取 raw_url，否则直接使用内嵌内容。
        return execute(
            snippetRequest(provider, gistId, token)
                .build()
        ).use { response ->
            if (!response.isSuccessful) throw responseFailure(response)
            // The snippet may hold other files; only the sync file is used, and if it is missing
            // the content is null but the id is still reported.
            val file = parseSnippetResponse(responseBody(response)).files[SYNC_FILE_NAME]
                ?: return@use SyncRemotePayload(content = null, remoteId = gistId)
            val rawContent = file.content?.takeIf { it.isNotEmpty() }
            // A truncated file always goes to rawUrl, even if some inline content exists; if
            // rawUrl is null in that case, content ends up null rather than partial.
            val content = when {
                file.truncated -> file.rawUrl?.let { readRawSnippet(it, provider, token) }
                rawContent != null -> rawContent
                else -> file.rawUrl?.let { readRawSnippet(it, provider, token) }
            }
            SyncRemotePayload(content = content, remoteId = gistId)
        }
    }

    private suspend fun readRawSnippet(rawUrl: String, provider: SnippetProvider, token: String): String? {
        // An unparseable raw URL or a host outside provider.rawHosts gives null instead of a
        // failure, and this check runs before the request, so the token is sent only to listed
        // hosts.
        val url = UriParser.parse(rawUrl)?.toString()?.toHttpUrlOrNull() ?: return null
        if (!UriParser.isHostAllowed(url.host, provider.rawHosts)) return null
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("User-Agent", userAgent())
            .header("Authorization", provider.authorization(token))
            .get()
            .build()
        return execute(request).use { response ->
            if (!response.isSuccessful) throw responseFailure(response)
            responseBody(response)
        }
    }

    private suspend fun writeSnippet(
        settings: SyncSettings,
        provider: SnippetProvider,
        content: String
    ): String {
        val token = requireToken(settings.token(provider))
        // An empty id means no snippet exists yet, so this write creates one.
        val gistId = settings.remoteId(provider).trim()
        if (gistId.isNotEmpty()) requireIdentifier(gistId)
        // With encodeDefaults off, description and public equal their null defaults on an update
        // and are left out of the PATCH body, so only the file changes; a create sends a
        // description and public=false.
        val payload = SyncSnippetMutation(
            description = if (gistId.isEmpty()) "myHotpot sync data" else null,
            isPublic = if (gistId.isEmpty()) false else null,
            files = mapOf(
                SYNC_FILE_NAME to SyncSnippetFile(content = content)
            )
        )
        val baseRequest = snippetRequest(provider, gistId.ifEmpty { null }, token)
        val request = baseRequest.postOrPatch(payload, if (gistId.isEmpty()) "POST" else "PATCH").build()
        return execute(request).use { response ->
            if (!response.isSuccessful) throw responseFailure(response)
            // An existing id is returned without reading the body; a new id comes from the
            // response, trimmed, and a missing or blank id is a failure.
            if (gistId.isNotEmpty()) return@use gistId
            parseSnippetResponse(responseBody(response)).id
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: throw MyHotpotFailure.InvalidPayload("同步服务未返回代码片段编号")
        }
    }

    private suspend fun readWebDav(settings: SyncSettings): SyncRemotePayload {
        val url = webDavUrl(settings)
        val request = webDavRequest(url, settings)
            .header("Accept", "application/json")
            .get()
            .build()
        return execute(request).use { response ->
            when {
                // 404 is checked before isSuccessful so a missing WebDAV file means no data;
                // snippet reads have no such case, and a 404 there fails through responseFailure.
                response.code == 404 -> SyncRemotePayload(content = null)
                response.isSuccessful -> SyncRemotePayload(content = responseBody(response))
                else -> throw responseFailure(response)
            }
        }
    }

    private suspend fun writeWebDav(settings: SyncSettings, content: String) {
        val url = webDavUrl(settings)
        val request = webDavRequest(url, settings)
            .header("Content-Type", JSON_MEDIA_TYPE.toString())
            .put(content.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        // Only the status matters here; the body is ignored and closed by use.
        execute(request).use { response ->
            if (!response.isSuccessful) throw responseFailure(response)
        }
    }

    /**
     * The caller must close the returned Response, and every caller here does so with use.
     */
    private suspend fun execute(request: Request): Response = withContext(Dispatchers.IO) {
        try {
            httpClient.newCall(request).execute()
        } catch (exception: CancellationException) {
            // Cancellation passes through unchanged; only IOException becomes a Network failure,
            // with the original as cause.
            throw exception
        } catch (exception: IOException) {
            throw MyHotpotFailure.Network("同步网络请求失败", exception)
        }
    }

    private fun snippetRequest(
        provider: SnippetProvider,
        gistId: String?,
        token: String
    ): Request.Builder {
        // apiBase ".../gists" with id "abc123" becomes ".../gists/abc123"; a null or blank id
        // keeps the collection URL, which a create posts to.
        val url = provider.apiBase.toHttpUrlOrNull()
            ?.newBuilder()
            ?.apply {
                if (!gistId.isNullOrBlank()) {
                    addPathSegment(gistId)
                }
            }
            ?.build()
            ?: throw MyHotpotFailure.InvalidPayload("同步服务地址无效")
        // No method is set on the returned builder: readSnippet's build() gives a GET, and
        // writeSnippet adds POST or PATCH.
        return Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("User-Agent", userAgent())
            .header("Authorization", provider.authorization(token))
            .apply {
                if (provider == SnippetProvider.GITHUB) {
                    header("X-GitHub-Api-Version", "2022-11-28")
                }
            }
    }

    private fun webDavRequest(url: HttpUrl, settings: SyncSettings): Request.Builder {
        // Both reads and writes pass through here, so unpaired or control-character credentials
        // fail before any request.
        validateWebDavCredentials(settings)
        return Request.Builder()
            .url(url)
            .header("User-Agent", userAgent())
            .apply {
                // The pairing check means the password is non-blank whenever the user is, so Basic
                // auth always has both parts.
                if (settings.webDavUser.isNotBlank()) {
                    header(
                        "Authorization",
                        Credentials.basic(settings.webDavUser, settings.webDavPassword)
                    )
                }
            }
    }

    private fun webDavUrl(settings: SyncSettings): HttpUrl {
        // The same failure is raised whether UriParser or OkHttp rejects the address.
        val sanitized = UriParser.parse(settings.webDavUrl)
            ?: throw MyHotpotFailure.InvalidPayload("WebDAV 文件地址无效")
        return sanitized.toString().toHttpUrlOrNull()
            ?: throw MyHotpotFailure.InvalidPayload("WebDAV 文件地址无效")
    }

    private fun SyncSettings.token(provider: SnippetProvider): String = when (provider) {
        SnippetProvider.GITHUB -> githubToken
        SnippetProvider.GITEE -> giteeToken
    }

    private fun SyncSettings.remoteId(provider: SnippetProvider): String = when (provider) {
        SnippetProvider.GITHUB -> githubGistId
        SnippetProvider.GITEE -> giteeGistId
    }

    private fun requireToken(token: String): String {
        // The trimmed value is what goes into the header, so whitespace around the stored token is
        // not sent.
        val trimmed = token.trim()
        if (
            trimmed.isEmpty() ||
            trimmed.length > MAX_TOKEN_LENGTH ||
            trimmed.any { it.isISOControl() }
        ) {
            throw MyHotpotFailure.InvalidPayload("同步访问令牌无效")
        }
        return trimmed
    }

    private fun requireIdentifier(value: String) {
        // An id must start with a letter or digit, followed only by letters, digits, _ or -:
        // "a1_b-2" passes, while "-a1" and "a/b" fail, so an id adds exactly one path segment.
        if (
            value.length > MAX_ID_LENGTH ||
            value.any { it.isISOControl() } ||
            !Regex("^[A-Za-z0-9][A-Za-z0-9_-]*$").matches(value)
        ) {
            throw MyHotpotFailure.InvalidPayload("同步代码片段编号无效")
        }
    }

    private fun validateWebDavCredentials(settings: SyncSettings) {
        val user = settings.webDavUser
        val password = settings.webDavPassword
        // Either both are blank, meaning no login, or both are set; a user with a blank password
        // fails.
        val credentialsPaired = user.isBlank() == password.isBlank()
        val safeUser = user.none { it.isISOControl() }
        val safePassword = password.none { it.isISOControl() }
        if (!credentialsPaired || !safeUser || !safePassword) {
            throw MyHotpotFailure.InvalidPayload("WebDAV 登录信息不完整")
        }
    }

    private fun responseFailure(response: Response): MyHotpotFailure {
        // 401/403 and 404 are matched before the 4xx range; 5xx and other non-success codes such
        // as 3xx become Network failures.
        return when (response.code) {
            401, 403 -> MyHotpotFailure.Network("同步身份验证失败", null, false)
            404 -> MyHotpotFailure.InvalidPayload("同步远端文件不存在")
            in 400..499 -> MyHotpotFailure.InvalidPayload("同步请求被远端拒绝")
            else -> MyHotpotFailure.Network("同步服务暂不可用")
        }
    }

    private fun responseBody(response: Response): String {
        val body = response.body ?: throw MyHotpotFailure.InvalidPayload("同步服务响应为空")
        // contentLength() is -1 when the length is unknown, which passes this check and leaves the
        // limit to the bounded read below.
        if (body.contentLength() > MAX_RESPONSE_BYTES) {
            throw MyHotpotFailure.InvalidPayload("同步服务响应过大")
        }
        // A null from readBytesUpTo is handled as the same oversize failure as the declared-length
        // check.
        val bytes = body.source().readBytesUpTo(MAX_RESPONSE_BYTES)
            ?: throw MyHotpotFailure.InvalidPayload("同步服务响应过大")
        return bytes.decodeToString()
    }

    private fun Request.Builder.postOrPatch(payload: SyncSnippetMutation, httpMethod: String): Request.Builder {
        val body = json.encodeToString(SyncSnippetMutation.serializer(), payload)
        return method(httpMethod, body.toRequestBody(JSON_MEDIA_TYPE))
            .header("Content-Type", JSON_MEDIA_TYPE.toString())
    }

    private fun parseSnippetResponse(body: String): SyncSnippetResponse {
        return try {
            json.decodeFromString(SyncSnippetResponse.serializer(), body)
        } catch (exception: Throwable) {
            throw MyHotpotFailure.InvalidPayload("同步服务响应无效", exception)
        }
    }

    private fun userAgent(): String = "myHotpot/0.3.6"

    private enum class SnippetProvider(
        val apiBase: String,
        val rawHosts: Set<String>,
        private val authScheme: String
    ) {
        GITHUB(
            apiBase = "https://api.github.com/gists",
            rawHosts = setOf("gist.githubusercontent.com", "raw.githubusercontent.com"),
            authScheme = "Bearer"
        ),
        GITEE(
            apiBase = "https://gitee.com/api/v5/gists",
            rawHosts = setOf("gitee.com"),
            authScheme = "token"
        );

        /**
         * GITHUB yields "Bearer <token>" and GITEE yields "token <token>".
         */
        fun authorization(token: String): String = "$authScheme $token"
    }

    /**
     * Request body for create and update; null fields are omitted because encodeDefaults is off.
     */
    @Serializable
    private data class SyncSnippetMutation(
        val description: String? = null,
        @SerialName("public") val isPublic: Boolean? = null,
        val files: Map<String, SyncSnippetFile>
    )

    @Serializable
    private data class SyncSnippetFile(
        val content: String
    )

    @Serializable
    private data class SyncSnippetResponse(
        val id: String? = null,
        val files: Map<String, SyncSnippetFileResponse> = emptyMap()
    )

    /**
     * truncated defaults to false, so a response without that field counts as complete.
     */
    @Serializable
    private data class SyncSnippetFileResponse(
        val content: String? = null,
        @SerialName("raw_url") val rawUrl: String? = null,
        val truncated: Boolean = false
    )

    private companion object {
        const val SYNC_FILE_NAME = "myhotpot-sync.json"
        /**
         * Both limits are 2 MiB, which is 2,097,152 bytes.
         */
        const val MAX_RESPONSE_BYTES = 2L * 1024 * 1024
        const val MAX_DOCUMENT_BYTES = 2L * 1024 * 1024

        // 去除首尾空白后访问令牌的最大长度
        const val MAX_TOKEN_LENGTH = 512

        // 代码片段编号的最大长度
        const val MAX_ID_LENGTH = 128
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        /**
         * ignoreUnknownKeys lets the many response fields not modelled here be skipped instead of
         * failing decoding.
         */
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = false
        }
    }
}
