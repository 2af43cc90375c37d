/*
 * Fetches the latest release through each route candidate in turn and returns the first success as
 * an UpdateCheckResult that compares the payload version with the built-in "0.3.6". checkLatest
 * runs on the IO dispatcher, gets an ordered candidate list from the route selector and calls
 * requestRelease for each one. requestRelease sends the request through executeGitHubRequest, then
 * checks status, content type and a 2 MiB size limit before parsing. A failure on one route only
 * moves the loop to the next, and once every route has failed the most telling failure is thrown.
 */
package com.github.privavel.myhotpot.data.remote.github

import android.os.Build
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.PreferencesStore
import unnamed.readBytesUpTo

class GitHubReleaseRepository(
    private val httpClient: OkHttpClient,
    private val routeSelector: GitHubRouteSelector,
    private val preferencesStore: PreferencesStore
) {

    /**
     * Throws GitHubUpdateFailure when no route succeeds. Every catch rethrows coroutine
     * cancellation first, so the loop never swallows it.
     */
    suspend fun checkLatest(): UpdateCheckResult {
        return withContext(Dispatchers.IO) {
            val candidates = routeSelector.orderedCandidates(
                GitHubEndpoints.RELEASE_API_URL
            )
            // An empty candidate list fails at once, before any request is sent.
            if (candidates.isEmpty()) {
                throw GitHubUpdateFailure(
                    GitHubUpdateFailureKind.ROUTES_UNAVAILABLE,
                    "GitHub 更新线路全部不可用，请检查网络后重试"
                )
            }
            var lastException: Exception? = null
            // A later failure of the same kind overwrites an earlier one, so only the last
            // rate-limit failure and the last invalid-response failure are kept.
            var rateLimitedFailure: GitHubUpdateFailure? = null
            var invalidResponseFailure: GitHubUpdateFailure? = null
            for (candidate in candidates) {
                try {
                    val payload = requestRelease(candidate)
                    // This is null when no asset fits the package name, the device ABIs and the
                    // SDK level. The result still reports the release and whether it is newer.
                    val compatibleApk = GitHubPayloads.selectCompatibleApk(
                        payload.assets,
                        "com.github.privavel.myhotpot",
                        Build.SUPPORTED_ABIS.toList(),
                        Build.VERSION.SDK_INT
                    )
                    // hasUpdate is true only when compareAppVersions ranks the payload above
                    // 0.3.6, for example 0.3.7. An equal or older version gives false.
                    val result = UpdateCheckResult(
                        "0.3.6",
                        payload,
                        compatibleApk,
                        GitHubModelsKt.compareAppVersions(payload.version, "0.3.6") > 0,
                        candidate.name
                    )
                    try {
                        preferencesStore.updateCheckCache(
                            payload.version,
                            result.hasUpdate,
                            compatibleApk?.name,
                            candidate.name
                        )
                    } catch (error: CancellationException) {
                        throw error
                    } catch (cacheFailure: Exception) {
                        // 状态记忆并不影响本次查询结果，不能反过来否定成功响应。
                    }
                    return@withContext result
                } catch (error: CancellationException) {
                    throw error
                } catch (error: GitHubUpdateFailure) {
                    lastException = error
                    when (error.kind) {
                        GitHubUpdateFailureKind.RATE_LIMITED -> rateLimitedFailure = error
                        GitHubUpdateFailureKind.INVALID_RESPONSE -> invalidResponseFailure = error
                        // A failure of this kind is kept only as lastException.
                        GitHubUpdateFailureKind.ROUTES_UNAVAILABLE -> Unit
                    }
                } catch (error: Exception) {
                    // Network failures from a non-success status, or from wrapped IO errors, land
                    // here.
                    lastException = error
                }
            }
            // Rate limit wins over invalid response, and anything else becomes a generic route
            // failure that wraps the last exception. For example, routes failing with network,
            // then rate limit, then invalid response report the rate limit.
            throw rateLimitedFailure
                ?: invalidResponseFailure
                ?: GitHubUpdateFailure(
                    GitHubUpdateFailureKind.ROUTES_UNAVAILABLE,
                    "GitHub 更新线路全部失败，请检查网络后重试",
                    lastException
                )
        }
    }

    @Throws(MyHotpotFailure.Network::class, GitHubUpdateFailure::class)
    private fun requestRelease(candidate: GitHubRouteCandidate): GitHubRelease {
        val request = Request.Builder()
            .url(candidate.url)
            .header("Accept", "application/vnd.github+json")
            .header("User-Agent", "myHotpot/0.3.6")
            .get()
            .build()
        return try {
            // use closes the response on every path, including the throws inside the block.
            httpClient.executeGitHubRequest(request).use { response ->
                if (isRateLimited(response)) {
                    throw GitHubUpdateFailure(GitHubUpdateFailureKind.RATE_LIMITED, "GitHub 请求达到频率限制，请稍后重试")
                }
                if (!response.isSuccessful) {
                    throw MyHotpotFailure.Network(
                        "GitHub 更新线路不可用（HTTP ${response.code}）"
                    )
                }
                val responseBody = response.body
                    ?: throw GitHubUpdateFailure(GitHubUpdateFailureKind.INVALID_RESPONSE, "GitHub 更新响应为空")
                if (!isJsonContentType(response.header("Content-Type"))) {
                    throw GitHubUpdateFailure(GitHubUpdateFailureKind.INVALID_RESPONSE, "GitHub 更新响应类型异常")
                }
                // contentLength() is -1 when the length is unknown, so this only rejects a
                // declared oversize body. The bounded read below enforces the limit for the rest.
                if (responseBody.contentLength() > MAX_RELEASE_BYTES) {
                    throw GitHubUpdateFailure(GitHubUpdateFailureKind.INVALID_RESPONSE, "GitHub 更新响应过大")
                }
                // 超过上限时返回 null
                val rawBytes = responseBody.source().readBytesUpTo(MAX_RELEASE_BYTES)
                    ?: throw GitHubUpdateFailure(GitHubUpdateFailureKind.INVALID_RESPONSE, "GitHub 更新响应过大")
                val rawPayload = rawBytes.toString(Charsets.UTF_8)
                GitHubPayloads.parseRelease(rawPayload)
                    ?: throw GitHubUpdateFailure(GitHubUpdateFailureKind.INVALID_RESPONSE, "GitHub Release 格式异常")
            }
        } catch (error: GitHubUpdateFailure) {
            throw error
        } catch (error: MyHotpotFailure) {
            throw error
        } catch (error: IOException) {
            throw MyHotpotFailure.Network(
                "GitHub 更新网络失败",
                error
            )
        }
    }

    private companion object {
        /**
         * 2 * 1024 * 1024 = 2,097,152 bytes is the largest release response accepted.
         */
        const val MAX_RELEASE_BYTES = 2L * 1024L * 1024L
    }
}
