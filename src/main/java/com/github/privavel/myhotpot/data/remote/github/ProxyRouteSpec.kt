/*
 * Bundles a proxy route's name, base URL and its ProxyTransform.
 */
package com.github.privavel.myhotpot.data.remote.github

data class ProxyRouteSpec(
    val name: String,
    val baseUrl: String,
    val transform: ProxyTransform,
)
