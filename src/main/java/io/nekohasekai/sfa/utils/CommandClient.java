/*
 * Wraps the engine's command client for one kind of feed. connect builds the client on the IO
 * dispatcher in the given scope, chooses the status, group or log command from the connection
 * type, and forwards engine callbacks to the Handler, turning iterators into lists. The current
 * client sits in a volatile field that disconnect clears before disconnecting, which lets the
 * disconnected callback tell a requested disconnect from a lost connection. A failed connect
 * clears the field and reports ConnectFailed.
 */
package io.nekohasekai.sfa.utils;

import java.util.ArrayList;
import java.util.List;

import io.nekohasekai.libbox.CommandClientHandler;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.LogEntry;
import io.nekohasekai.libbox.LogIterator;
import io.nekohasekai.libbox.OutboundGroup;
import io.nekohasekai.libbox.OutboundGroupIterator;
import io.nekohasekai.libbox.StatusMessage;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * The app's connection to the engine's command server: connects in [scope] and hands the handler
 * what the connection type asks for, as lists.
 */
public final class CommandClient {

    public enum ConnectionType { Status, Groups, Log }

    public enum ConnectionErrorKind { ConnectFailed, Disconnected }

    /** Lists are platform types here, so Kotlin handlers may take them as List or MutableList. */
    public interface Handler {
        void updateStatus(StatusMessage status);

        void updateGroups(List<OutboundGroup> groups);

        void clearLogs();

        void appendLogs(List<LogEntry> messages);

        void onConnectionError(ConnectionErrorKind kind, String message);
    }

    private final CoroutineScope scope;
    private final ConnectionType connectionType;
    private final Handler handler;
    /**
     * Written from the IO coroutine and read by disconnect and the engine callbacks, hence
     * volatile; null means no live connection.
     */
    private volatile io.nekohasekai.libbox.CommandClient commandClient;

    public CommandClient(CoroutineScope scope, ConnectionType connectionType, Handler handler) {
        this.scope = scope;
        this.connectionType = connectionType;
        this.handler = handler;
    }

    public void connect() {
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (coroutineScope, continuation) -> {
            CommandClientOptions options = new CommandClientOptions();
            // Status is the fallback for any type other than Groups and Log.
            options.setCommand(connectionType == ConnectionType.Groups ? Libbox.CommandGroup
                    : connectionType == ConnectionType.Log ? Libbox.CommandLog : Libbox.CommandStatus);
            io.nekohasekai.libbox.CommandClient client = Libbox.newCommandClient(new EngineHandler(), options);
            // Stored before connect runs, so a disconnect called while connecting can still reach
            // this client.
            commandClient = client;
            try {
                client.connect();
            } catch (Exception e) {
                // Clearing the field means a later disconnect does nothing and a late disconnected
                // callback is not reported.
                commandClient = null;
                // getMessage may be null, and String.valueOf then gives the text null.
                handler.onConnectionError(ConnectionErrorKind.ConnectFailed, String.valueOf(e.getMessage()));
            }
            return Unit.INSTANCE;
        });
    }

    public void disconnect() {
        // A second call, or one made before connect, finds null and does nothing.
        io.nekohasekai.libbox.CommandClient client = commandClient;
        commandClient = null;
        if (client != null) client.disconnect();
    }

    private final class EngineHandler implements CommandClientHandler {
        @Override
        public void disconnected(String message) {
            // Only a disconnect this side did not ask for is an error.
            if (commandClient != null) handler.onConnectionError(ConnectionErrorKind.Disconnected, message);
        }

        @Override
        public void clearLogs() {
            handler.clearLogs();
        }

        @Override
        public void writeLogs(LogIterator messageList) {
            handler.appendLogs(io.nekohasekai.sfa.ktx.WrappersKt.toList(messageList));
        }

        @Override
        public void writeGroups(OutboundGroupIterator groups) {
            // Drains the engine's iterator into a new list before handing it on.
            List<OutboundGroup> list = new ArrayList<>();
            while (groups.hasNext()) list.add(groups.next());
            handler.updateGroups(list);
        }

        @Override
        public void writeStatus(StatusMessage message) {
            handler.updateStatus(message);
        }
    }
}
