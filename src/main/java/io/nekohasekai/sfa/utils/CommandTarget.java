/*
 * Gives out the command client that Libbox.newStandaloneCommandClient builds; the private
 * constructor leaves INSTANCE as the only object of this class.
 */
package io.nekohasekai.sfa.utils;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.Libbox;

public final class CommandTarget {
    public static final CommandTarget INSTANCE = new CommandTarget();

    private CommandTarget() {
    }

    public static final CommandClient standaloneClient() {
        return Libbox.newStandaloneCommandClient();
    }
}
