/*
 * Adapters from libbox bridge types to Android and Java types. They unwrap a nullable string box,
 * convert a route prefix to an IpPrefix, and drain libbox iterators into lists.
 */
package io.nekohasekai.sfa.ktx;

import android.net.IpPrefix;

import io.nekohasekai.libbox.LogEntry;
import io.nekohasekai.libbox.LogIterator;
import io.nekohasekai.libbox.RoutePrefix;
import io.nekohasekai.libbox.StringBox;
import io.nekohasekai.libbox.StringIterator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class WrappersKt {
    public static final String getUnwrap(StringBox stringBox) {
        // A null box yields the empty string instead of null, so callers never need a null check
        // on the result.
        return stringBox == null ? "" : stringBox.getValue();
    }

    public static final IpPrefix toIpPrefix(RoutePrefix routePrefix) throws UnknownHostException {
        // A literal address string is parsed directly, while a hostname would go through name
        // resolution. UnknownHostException propagates when resolution fails. IpPrefix rejects a
        // prefix length that does not fit the address family.
        return new IpPrefix(InetAddress.getByName(routePrefix.address()), routePrefix.prefix());
    }

    public static final List<String> toList(StringIterator stringIterator) {
        ArrayList<String> arrayList = new ArrayList<>();
        // The loop consumes the iterator, so hasNext is false afterwards. The list keeps iteration
        // order, and an empty iterator gives an empty list.
        while (stringIterator.hasNext()) {
            arrayList.add(stringIterator.next());
        }
        return arrayList;
    }

    public static final List<LogEntry> toList(LogIterator logIterator) {
        ArrayList<LogEntry> arrayList = new ArrayList<>();
        while (logIterator.hasNext()) {
            arrayList.add(logIterator.next());
        }
        return arrayList;
    }
}
