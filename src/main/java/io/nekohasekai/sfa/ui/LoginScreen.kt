/*
 * Draws the login screen as a centered, scrollable column with a title, a trial button and a
 * subscription link field shown on request. Loading and error come from the caller, which also
 * owns both actions. The screen itself keeps only whether the link field is open and what has been
 * typed into it. While loading, the buttons are replaced by a spinner, so neither callback can
 * fire then.
 */
package io.nekohasekai.sfa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun LoginScreen(loading: Boolean, error: String?, onTrial: () -> Unit, onLogin: (String) -> Unit) {
    // Kept across recompositions but not across configuration changes, since remember is used
    // rather than rememberSaveable.
    var urlFieldOpen by remember { mutableStateOf(false) }
    // Text typed into the link field; it goes to onLogin exactly as typed, without trimming.
    var subUrl by remember { mutableStateOf("") }
    // verticalScroll comes before padding, so the padding scrolls along with the content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Vapen", style = MaterialTheme.typography.displaySmall)
        Spacer(Modifier.height(8.dp))
        Text(
            "Интернет без границ",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(40.dp))
        // The form is removed, not disabled, while loading; subUrl and urlFieldOpen stay
        // remembered, so the field comes back with its text afterwards.
        if (loading) {
            CircularProgressIndicator()
            Spacer(Modifier.height(16.dp))
            Text("Входим…")
        } else {
            Button(onClick = onTrial, modifier = Modifier.fillMaxWidth()) {
                Text(UiText.LoginGoogleLabel())
            }
            Spacer(Modifier.height(16.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))
            // The URL field appears only on request. Nothing sets urlFieldOpen back to false, so it
            // stays open.
            if (!urlFieldOpen) {
                TextButton(onClick = { urlFieldOpen = true }, modifier = Modifier.fillMaxWidth()) {
                    Text(UiText.LoginAddSubscriptionLabel())
                }
            } else {
                OutlinedTextField(
                    value = subUrl,
                    onValueChange = { subUrl = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(UiText.LoginSubscriptionLinkText()) },
                    placeholder = { Text(UiText.LoginSubscriptionUrlText()) },
                    singleLine = true,
                )
                Spacer(Modifier.height(12.dp))
                // Enabled only when the text has a non-whitespace character, so "  " keeps it
                // disabled; a URL with surrounding spaces is still sent untrimmed.
                Button(
                    onClick = { onLogin(subUrl) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = subUrl.isNotBlank(),
                ) {
                    Text(UiText.LoginContinueLabel())
                }
            }
        }
        // The error shows below whichever branch is active, including during loading, whenever the
        // caller passes a non-null message.
        error?.let { message ->
            Spacer(Modifier.height(20.dp))
            Text(
                message,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
