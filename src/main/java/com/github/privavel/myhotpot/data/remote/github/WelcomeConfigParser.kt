/*
 * Decodes the remote config JSON into a WelcomeConfig, returning null whenever the licence cannot
 * be had. Defaults are filled in for a blank title and for missing button texts.
 */
package com.github.privavel.myhotpot.data.remote.github

import kotlinx.serialization.json.Json

/**
 * Reads remote_config.json. A config without a licence is invalid (null), and an announcement
 * is kept only when it is enabled and has content.
 */
object WelcomeConfigParser {
    /**
     * Unknown keys are skipped and malformed input is read leniently. With coerceInputValues, a
     * null or invalid value in a field that has a default takes that default instead of failing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }

    fun parse(raw: String): WelcomeConfig? {
        // Any decoding error is swallowed and returns null, the same as a config with no licence.
        val config = runCatching { json.decodeFromString(RemoteConfigDto.serializer(), raw) }.getOrNull() ?: return null
        val license = config.license ?: return null
        val content = license.content.orEmpty()
        // A disabled announcement, or one with blank content, is dropped, while the licence is
        // still returned.
        val announcement = config.announcement?.takeIf { it.enabled && !it.content.isNullOrBlank() }
        return WelcomeConfig(
            WelcomeLicense(license.title?.takeIf { it.isNotBlank() } ?: "用户许可协议", content, license.url, license.version),
            announcement?.let {
                WelcomeAnnouncement(
                    id = it.id,
                    title = it.title.orEmpty(),
                    content = it.content.orEmpty(),
                    forced = it.isForced,
                    showEveryTime = it.showEveryTime,
                    confirmText = it.confirmText ?: "确定",
                    cancelText = it.cancelText ?: "取消",
                    showCancel = it.showCancel,
                    version = it.version,
                )
            },
        )
    }
}
