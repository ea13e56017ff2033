package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.vapen.HealthCheck
import io.nekohasekai.sfa.vapen.SubscriptionStats
import io.nekohasekai.sfa.vapen.UiConnection
import io.nekohasekai.sfa.ui.UiStateKt.buttonPhase

/**
 * Plain data for the whole app's UI state — every screen renders from it.
 */
data class AppUiState(
    // Session
    val sessionLoaded: Boolean = false,
    val loggedIn: Boolean = false,
    val accountLabel: String = "",
    /** Signed in with Google, so the account's token is held, rather than with a subscription link alone. */
    val jwtMode: Boolean = false,

    // Tunnel connection
    val status: Status = Status.Stopped,
    val seeding: Boolean = false,
    /** Last health probe result of the tunnel; null if there is none. */
    val health: HealthCheck.Result? = null,
    /** The managed servers. */
    val connections: List<UiConnection> = emptyList(),
    /** True once the managed profile's authoritative member list is held. */
    val catalogAuthoritative: Boolean = false,
    /** `auto` or a member id. */
    val selectedId: String = "auto",
    val stats: SubscriptionStats? = null,
    /** Russian destinations bypass the tunnel. */
    val ruDirect: Boolean = true,
    /** Routing preset that tunnels only blocked destinations. */
    val blockedOnly: Boolean = false,
    /** Pause lock, kept apart from the session state. */
    val lockPause: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
    val loginBusy: Boolean = false,
    /** Protocol label of the server in use. */
    val protocolLabel: String? = null,
) {
    /**
     * Declared in the body, so it stays out of equals, hashCode and copy, and is derived from
     * status and health on each read, never drifting from them.
     */
    val phase: ButtonPhase get() = buttonPhase(status, health)
    /**
     * Null when no connection id matches selectedId, which includes the default "auto" and any id
     * read while connections is still empty. If ids repeat, the first match wins.
     */
    val selected: UiConnection? get() = connections.firstOrNull { it.id == selectedId }
    /** The selected id is neither `auto` nor found among [connections]. */
    val selectedUnavailable: Boolean get() = selected == null && selectedId != "auto"
}
