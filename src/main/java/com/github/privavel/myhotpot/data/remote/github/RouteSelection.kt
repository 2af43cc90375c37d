/*
 * Pairs a nullable chosen route candidate with the list of probe results.
 */
package com.github.privavel.myhotpot.data.remote.github

data class RouteSelection(
    val selected: GitHubRouteCandidate?,
    val probes: List<RouteProbeResult>,
)
