/*
 * Holds one fixed Compose colour for each state the button can show.
 */
package io.nekohasekai.sfa.ui

import androidx.compose.ui.graphics.Color

object ButtonColors {
    val Disconnected = Color(0xFF616161)
    val Connecting = Color(0xFFFFA726)
    val Checking = Color(0xFF8BC34A)
    val Healthy = Color(0xFF00C853)
    val Unhealthy = Color(0xFFE53935)
}
