package io.nekohasekai.sfa.ui;

import io.nekohasekai.sfa.R;

/**
 * Error kinds for starting a new chat. Each carries an Android string resource id that getText
 * returns; Failed reuses a generic chat error string.
 */
public enum NewChatError {
    NotFound(R.string.chat_new_not_found),
    Invalid(R.string.chat_new_invalid),
    Self(R.string.chat_new_self),
    RateLimited(R.string.chat_new_rate_limited),
    Failed(R.string.chat_error_generic);

    private final int text;

    NewChatError(int text) {
        this.text = text;
    }

    public final int getText() {
        return this.text;
    }
}
