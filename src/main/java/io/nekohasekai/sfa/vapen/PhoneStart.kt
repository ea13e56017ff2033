/*
 * Holds a nonce, two link strings and an integer expiry.
 */
package io.nekohasekai.sfa.vapen

data class PhoneStart(
    val nonce: String,
    val deepLink: String,
    val webLink: String,
    val expiresIn: Int,
)
