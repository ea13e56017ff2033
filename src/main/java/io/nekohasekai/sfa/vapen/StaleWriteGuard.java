/*
 * Allows a commit only when the current value is non-null, equals the issued value, and the
 * generation is unchanged.
 */
package io.nekohasekai.sfa.vapen;

public final class StaleWriteGuard {
    public static final StaleWriteGuard INSTANCE = new StaleWriteGuard();

    private StaleWriteGuard() {
    }

    public final boolean shouldCommit(String issued, long generation, String current, long currentGeneration) {
        return current != null && current.equals(issued) && currentGeneration == generation;
    }
}
