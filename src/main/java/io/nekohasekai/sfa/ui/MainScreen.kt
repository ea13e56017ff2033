/*
 * Draws the main screen from one AppUiState and sends taps on its controls to MainScreenActions,
 * keeping only local UI state such as whether the server sheet and account menu are open.
 * MainScreen stacks the top bar, error and notice banners, the round connect button, status text,
 * selected server, subscription stats and three switches in a scrolling column. Tapping the server
 * card opens ConnectionSheet, and a choice there closes the sheet and is passed to select. The
 * button's color comes from ui.phase while its label and action come from ui.status, so the two
 * are read separately.
 */
package io.nekohasekai.sfa.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.vapen.SubscriptionStats
import io.nekohasekai.sfa.vapen.UiConnection

/** What the main screen's controls do. */
interface MainScreenActions {
    fun connect()
    fun disconnect()
    fun select(connection: UiConnection)
    /**
     * These three receive the switch's new checked value, not a toggle request.
     */
    fun ruDirect(enabled: Boolean)
    fun blockedOnly(enabled: Boolean)
    fun lockPause(enabled: Boolean)
    fun openChat()
    fun diagnostics()
    fun refreshSubscription()
    fun logout()
    fun closeError()
    fun closeNotice()
    /**
     * Only the error banner offers retry.
     */
    fun retry()
}

@Composable
fun MainScreen(ui: AppUiState, unread: Int, actions: MainScreenActions) {
    // Held with remember, not saved state, so the sheet is closed again if this composition is
    // recreated.
    var sheetOpen by remember { mutableStateOf(false) }
    // Safe-drawing insets keep the bar and content clear of system bars and display cutouts.
    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
        TopBar(ui, unread, actions)
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The error banner passes retry, while the notice banner passes null and so shows only
            // the close button.
            ui.error?.let { Banner(it, MaterialTheme.colorScheme.error, actions::closeError, actions::retry) }
            ui.notice?.let { Banner(it, MaterialTheme.colorScheme.primary, actions::closeNotice, null) }
            Spacer(Modifier.height(24.dp))
            ConnectButton(ui, actions)
            Spacer(Modifier.height(12.dp))
            Text(statusText(ui), style = MaterialTheme.typography.titleMedium)
            ui.protocolLabel?.let {
                Text("Протокол: $it", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(20.dp))
            SelectedConnection(ui) { sheetOpen = true }
            ui.stats?.let { StatsCard(it) }
            Spacer(Modifier.height(8.dp))
            // The two routing switches are disabled while ui.seeding is true; the lock-pause
            // switch is always enabled.
            SwitchRow("Российские сайты напрямую", ui.ruDirect, !ui.seeding, actions::ruDirect)
            SwitchRow("Только заблокированные сайты через VPN", ui.blockedOnly, !ui.seeding, actions::blockedOnly)
            SwitchRow("Пауза при блокировке экрана", ui.lockPause, true, actions::lockPause)
            Spacer(Modifier.height(24.dp))
        }
    }
    // The sheet shows only while sheetOpen is set; both dismissal and a choice clear it, and a
    // choice is then passed to select.
    if (sheetOpen) {
        ConnectionSheet(ui, onDismiss = { sheetOpen = false }) {
            sheetOpen = false
            actions.select(it)
        }
    }
}

@Composable
private fun TopBar(ui: AppUiState, unread: Int, actions: MainScreenActions) {
    var menuOpen by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 4.dp, top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // A blank account label falls back to a fixed title.
        Text(
            ui.accountLabel.ifBlank { "Vapen" },
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        ChatEntryButton(unread, actions::openChat)
        // The Box anchors the dropdown menu to the account icon.
        Box {
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Filled.AccountCircle, "Аккаунт", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Each menu item closes the menu before running its action.
                DropdownMenuItem(text = { Text("Диагностика") }, onClick = { menuOpen = false; actions.diagnostics() })
                DropdownMenuItem(text = { Text("Обновить подписку") }, onClick = { menuOpen = false; actions.refreshSubscription() })
                DropdownMenuItem(
                    text = { Text("Выйти", color = MaterialTheme.colorScheme.outline) },
                    onClick = { menuOpen = false; actions.logout() },
                )
            }
        }
    }
}

/**
 * Shows the text in the given color on a card, with a retry button only when onRetry is non-null
 * and a close button always.
 */
@Composable
private fun Banner(text: String, color: Color, onClose: () -> Unit, onRetry: (() -> Unit)?) {
    Card(Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(text, color = color, style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                if (onRetry != null) TextButton(onClick = onRetry) { Text("Повторить") }
                TextButton(onClick = onClose) { Text("Закрыть") }
            }
        }
    }
}

/**
 * The when has no else, so adding a ButtonPhase value stops this from compiling until it gets a
 * color.
 */
private fun phaseColor(phase: ButtonPhase): Color = when (phase) {
    ButtonPhase.Disconnected -> ButtonColors.Disconnected
    ButtonPhase.Connecting -> ButtonColors.Connecting
    ButtonPhase.Checking -> ButtonColors.Checking
    ButtonPhase.Healthy -> ButtonColors.Healthy
    ButtonPhase.Unhealthy -> ButtonColors.Unhealthy
}

@Composable
private fun ConnectButton(ui: AppUiState, actions: MainScreenActions) {
    // Anything but Stopped or Paused counts as running, so during Starting and Stopping the button
    // shows the disconnect label and a tap calls disconnect; from Paused a tap calls connect.
    val running = ui.status != Status.Stopped && ui.status != Status.Paused
    Button(
        onClick = { if (running) actions.disconnect() else actions.connect() },
        modifier = Modifier.size(160.dp),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(containerColor = phaseColor(ui.phase), contentColor = Color.White),
    ) {
        Text(if (running) "Отключить" else "Подключить", style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Seeding overrides every status; once Started, the phase picks healthy, unhealthy or
 * still-checking text, so the Disconnected, Connecting and Checking phases all read as checking.
 */
private fun statusText(ui: AppUiState): String = when {
    ui.seeding -> "Обновляем конфигурацию…"
    else -> when (ui.status) {
        Status.Stopped -> "Отключено"
        Status.Starting -> "Подключение…"
        Status.Stopping -> "Отключение…"
        Status.Paused -> "Пауза: экран заблокирован"
        Status.Started -> when (ui.phase) {
            ButtonPhase.Healthy -> "Подключено"
            ButtonPhase.Unhealthy -> "Подключено, но сайты недоступны"
            else -> "Подключено, проверяем доступ…"
        }
    }
}

@Composable
private fun SelectedConnection(ui: AppUiState, onOpen: () -> Unit) {
    // The card ignores taps while ui.seeding is true, so the server cannot be changed during a
    // configuration update.
    Card(Modifier.fillMaxWidth().clickable(enabled = !ui.seeding, onClick = onOpen)) {
        Column(Modifier.padding(16.dp)) {
            Text("Сервер", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            // With no selected connection the title reads as automatic choice, unless
            // selectedUnavailable is set, in which case it says the chosen server is unavailable.
            val title = ui.selected?.getDisplayTitle() ?: if (ui.selectedUnavailable) "Выбранный сервер недоступен" else "⚡ Авто"
            Text(title, style = MaterialTheme.typography.titleMedium)
            ui.selected?.getViaCaption()?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

@Composable
private fun StatsCard(stats: SubscriptionStats) {
    // Current time in whole seconds, passed to daysLeft.
    val now = System.currentTimeMillis() / 1000
    Card(Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text("Подписка", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            if (stats.isExpired()) {
                Text("Подписка истекла", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
            } else {
                val days = stats.daysLeft(now)
                // Int.MAX_VALUE from daysLeft is shown as no end date rather than as a count.
                Text(if (days == Int.MAX_VALUE) "Бессрочно" else "Осталось дней: $days", style = MaterialTheme.typography.titleMedium)
            }
            // A null fraction means no traffic limit, so the bar is dropped and only the used
            // amount is shown.
            val traffic = stats.trafficFraction()
            if (traffic != null) {
                Spacer(Modifier.height(8.dp))
                // progress takes a lambda, so the indicator reads the value when it draws.
                LinearProgressIndicator(progress = { traffic }, modifier = Modifier.fillMaxWidth())
                Text("Трафик: ${gib(stats.usedBytes)} из ${gib(stats.totalBytes)} ГБ", style = MaterialTheme.typography.bodySmall)
            } else {
                Text("Трафик: ${gib(stats.usedBytes)} ГБ, без ограничения", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Divides by 1024³ and keeps one decimal, so 1610612736 bytes prints 1.5; format uses the default
 * locale, so the decimal mark may be a comma.
 */
private fun gib(bytes: Long) = "%.1f".format(bytes / 1073741824.0)

@Composable
private fun SwitchRow(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle target with the switch role, so a tap anywhere on it flips the
    // value and accessibility services see one switch.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, enabled = enabled, role = Role.Switch, onValueChange = onChange).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // onCheckedChange is null so the Switch takes no clicks of its own; the row handles them.
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ConnectionSheet(ui: AppUiState, onDismiss: () -> Unit, onSelect: (UiConnection) -> Unit) {
    // skipPartiallyExpanded makes the sheet open fully instead of stopping half way.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Text("Выберите сервер", modifier = Modifier.padding(horizontal = 20.dp), style = MaterialTheme.typography.titleMedium)
        LazyColumn(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            // Rows are keyed by connection id so they keep their identity when the list changes;
            // duplicate ids make LazyColumn throw.
            items(ui.connections, key = { it.id }) { connection ->
                val selected = connection.id == ui.selectedId
                // Unselectable connections stay listed but ignore taps and are drawn at 40 percent
                // alpha.
                Row(
                    Modifier.fillMaxWidth()
                        .clickable(enabled = connection.isSelectable) { onSelect(connection) }
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val alpha = if (connection.isSelectable) 1f else 0.4f
                    Column(Modifier.weight(1f)) {
                        Text(connection.getDisplayTitle(), color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha), style = MaterialTheme.typography.bodyLarge)
                        connection.getPickerSubtitle()?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                        connection.getViaCaption()?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                    }
                    // The check mark goes on the row whose id equals ui.selectedId.
                    if (selected) Text("✓", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
}
