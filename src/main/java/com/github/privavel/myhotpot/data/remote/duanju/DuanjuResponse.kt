/*
 * Holds a raw response body as bytes, and text() decodes the whole array as UTF-8 on every call.
 */
package com.github.privavel.myhotpot.data.remote.duanju

data class DuanjuResponse(val body: ByteArray) {
    fun text(): String = body.toString(Charsets.UTF_8)

    // Responses are compared by identity.
    override fun equals(other: Any?): Boolean = this === other

    override fun hashCode(): Int = System.identityHashCode(this)
}
