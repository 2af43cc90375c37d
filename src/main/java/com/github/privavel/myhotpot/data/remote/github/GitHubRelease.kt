/*
 * Holds a parsed release with its version, title, notes and filtered assets.
 */
package com.github.privavel.myhotpot.data.remote.github

data class GitHubRelease(
    val version: String,
    val title: String,
    val notes: String?,
    val assets: List<GitHubAsset>,
    val draft: Boolean = false,
    val prerelease: Boolean = false,
)
