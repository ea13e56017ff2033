/*
 * Implements TunnelEngine as a stateless singleton that forwards start and stop to
 * BoxService.Companion.
 */
package io.nekohasekai.sfa.vapen;

import io.nekohasekai.sfa.bg.BoxService;

public final class LibboxTunnelEngine implements TunnelEngine {
    public static final LibboxTunnelEngine INSTANCE = new LibboxTunnelEngine();

    private LibboxTunnelEngine() {
    }

    @Override
    public void start() {
        BoxService.Companion.start();
    }

    @Override
    public void stop() {
        BoxService.Companion.stop();
    }
}
