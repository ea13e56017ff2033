/*
 * Each function returns a fixed string, so callers get the same text on every call.
 */
package io.nekohasekai.sfa.ui

/** The login screen's labels. */
object UiText {
    fun LoginGoogleLabel() = "Войти через Google"
    fun LoginAddSubscriptionLabel() = "Добавить подписку"
    fun LoginSubscriptionLinkText() = "Ссылка-подписка Acme"
    fun LoginSubscriptionUrlText() = "https://acme.example/sub/…"
    fun LoginContinueLabel() = "Продолжить"
}
