/*
 * Pairs the required license section with an optional announcement.
 */
package com.github.privavel.myhotpot.data.remote.github

data class WelcomeConfig(
    val license: WelcomeLicense,
    val announcement: WelcomeAnnouncement?,
)
