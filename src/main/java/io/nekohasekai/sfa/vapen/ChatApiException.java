/*
 * An IOException that carries an HTTP status code and an optional detail text; its message reads
 * "HTTP <code> <detail>", with an empty detail part when detail is null.
 */
package io.nekohasekai.sfa.vapen;

import java.io.IOException;

public final class ChatApiException extends IOException {
    private final int code;

    private final String detail;

    public ChatApiException(int code, String detail) {
        super("HTTP " + code + " " + (detail != null ? detail : ""));
        this.code = code;
        this.detail = detail;
    }

    public final int getCode() {
        return code;
    }

    public final String getDetail() {
        return detail;
    }
}
