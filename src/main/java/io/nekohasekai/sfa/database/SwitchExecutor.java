/*
 * Routes each Runnable to a runner chosen by the kind fixed at construction: ProfileManager's
 * scope, Settings' scope, another executor or the caller.
 */
package io.nekohasekai.sfa.database;

import java.util.concurrent.Executor;

public final class SwitchExecutor implements Executor {
    public final int kind;

    public SwitchExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                ProfileManager.runInScope(runnable);
                return;
            case 1:
                Settings.runInScope(runnable);
                return;
            case 2:
                l.a_2.U().a.b.execute(runnable);
                return;
            // Kinds outside 0 to 2 run the task on the calling thread before execute returns.
            default:
                runnable.run();
                return;
        }
    }
}
