/*
 * Carries one update check's outcome: versions, latest release, optional matching asset, route
 * name.
 */
package com.github.privavel.myhotpot.data.remote.github

data class UpdateCheckResult(
    val currentVersion: String,
    val latestRelease: GitHubRelease,
    val compatibleAsset: GitHubAsset?,
    val hasUpdate: Boolean,
    val routeName: String,
)
