/*
 * Pairs a route's name, used in results and cache, with its URL and a direct flag.
 */
package com.github.privavel.myhotpot.data.remote.github

import okhttp3.HttpUrl

data class GitHubRouteCandidate(
    val name: String,
    val url: HttpUrl,
    val direct: Boolean
)
