package io.nekohasekai.sfa.ui

/** The login screen's labels. */
object UiText {
    fun LoginLabelFirst() = "Войти через Google"
    fun LoginLabelSecond() = "Добавить подписку"
    fun LoginSubscriptionUrlText() = "Ссылка-подписка Acme"
    fun LoginSubscriptionLinkText() = "https://acme.example/sub/…"
    fun LoginLabelFourth() = "Продолжить"
}
