/*
 * Sends GitHub requests with redirects followed by hand, so that each hop is checked against host
 * rules before it is requested. executeGitHubRequest builds a client that does not follow
 * redirects and loops over the responses. For each one it resolves the Location header and asks
 * sameGitHubOrigin whether the hop is allowed. A missing or disallowed target, or too many hops,
 * ends in an IOException.
 */
package com.github.privavel.myhotpot.data.remote.github

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.brotli.BrotliInterceptor

private const val MAX_GITHUB_REDIRECTS = 3

internal const val MAX_ROUTE_NAME_LENGTH = 80

internal const val PROBE_CALL_TIMEOUT_MS = 3000L

internal const val PROBE_CONNECT_TIMEOUT_MS = 1500L

internal const val PROBE_MAX_BYTES = 256L * 1024L

internal const val PROBE_READ_TIMEOUT_MS = 2000L

internal const val PROBE_WRITE_TIMEOUT_MS = 1500L

private val GITHUB_LOGICAL_REDIRECT_HOSTS = setOf(
    "github.com",
    "api.github.com",
    "raw.githubusercontent.com",
    "objects.githubusercontent.com",
    "release-assets.githubusercontent.com"
)

/**
 * Matches only paths with exactly one tag segment and one file-name segment after
 * releases/download, with no further slashes.
 */
internal val RELEASE_ASSET_PATH = Regex("^/example-org/example-app/releases/download/[^/]+/[^/]+$")

fun OkHttpClient.executeGitHubRequest(
    request: Request,
    maxRedirects: Int = MAX_GITHUB_REDIRECTS
): Response {
    // 重定向手动跟随，每一跳都按原始请求的 URL 做同源校验。
    val noRedirectClient = newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .apply {
            // Only the derived client loses BrotliInterceptor. The receiver client keeps its own
            // interceptor list.
            networkInterceptors().removeAll { it is BrotliInterceptor }
        }
        .build()
    var currentRequest = request
    // With the default of 3, up to four requests run: the original plus three redirects. A fourth
    // 30x leaves the loop and ends in the too-many-redirects error.
    repeat(maxRedirects + 1) {
        val response = noRedirectClient.newCall(currentRequest).execute()
        if (response.code !in 300..399) {
            // 30x 以外直接返回；Response 需要由调用方关闭。
            return if (sameGitHubOrigin(request.url, response.request.url)) {
                response
            } else {
                response.close()
                throw IOException("GitHub 响应重定向到不允许的主机")
            }
        }
        // A relative Location is resolved against the current URL. A missing or unparseable value
        // yields null and is rejected below.
        val redirectUrl = response.header("Location")?.let { location -> currentRequest.url.resolve(location) }
        response.close()
        if (redirectUrl == null || !sameGitHubOrigin(request.url, redirectUrl)) {
            throw IOException("GitHub 响应重定向到不允许的主机")
        }
        currentRequest = currentRequest.newBuilder().url(redirectUrl).build()
    }
    throw IOException("GitHub 响应重定向次数过多")
}

/**
 * Host rules are always checked against the first request's URL, not the previous hop, so a chain
 * cannot drift step by step to a host that is not allowed.
 */
private fun sameGitHubOrigin(original: HttpUrl, redirect: HttpUrl): Boolean {
    // 原始请求只能指向 GitHub 官方主机或已知代理主机。
    if (original.host !in GitHubRouteSelector.GITHUB_CANONICAL_HOSTS &&
        original.host !in GitHubRouteSelector.GITHUB_PROXY_HOSTS
    ) {
        return false
    }
    val sameLogicalHost = redirect.host.equals(original.host, ignoreCase = true)
    val sameLogicalPort = redirect.port == original.port
    val redirectIsHttps = redirect.scheme == "https"
    // Every hop must use https on port 443, with no credentials and no fragment. A same-host hop
    // must also keep the original port, so an original URL on another port can never redirect
    // within its own host.
    return redirectIsHttps && original.scheme == "https" &&
        redirect.port == 443 &&
        redirect.username.isEmpty() && redirect.password.isEmpty() &&
        redirect.fragment == null &&
        if (sameLogicalHost) {
            sameLogicalPort
        } else {
            // 跨主机跳转只接受已知的主机组合。
            (original.host in GitHubRouteSelector.GITHUB_CANONICAL_HOSTS &&
                redirect.host in GitHubRouteSelector.GITHUB_CANONICAL_HOSTS) ||
                (original.host in GitHubRouteSelector.GITHUB_ASSET_HOSTS &&
                    redirect.host in GitHubRouteSelector.GITHUB_DOWNLOAD_REDIRECT_HOSTS) ||
                (original.host in GitHubRouteSelector.GITHUB_PROXY_HOSTS &&
                    redirect.host in GITHUB_LOGICAL_REDIRECT_HOSTS)
        }
}
