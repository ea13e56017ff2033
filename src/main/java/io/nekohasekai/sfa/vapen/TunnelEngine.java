/*
 * Starts and stops the tunnel; LibboxTunnelEngine implements it through BoxService.
 */
package io.nekohasekai.sfa.vapen;

public interface TunnelEngine {
    void start();
    void stop();
}
