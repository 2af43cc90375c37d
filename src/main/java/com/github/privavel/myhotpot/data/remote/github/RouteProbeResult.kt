/*
 * Result of probing one route candidate; latency, status code and error category may be null.
 */
package com.github.privavel.myhotpot.data.remote.github

data class RouteProbeResult(
    val candidate: GitHubRouteCandidate,
    val available: Boolean,
    val latencyMs: Long?,
    val statusCode: Int?,
    val errorCategory: String? = null,
)
