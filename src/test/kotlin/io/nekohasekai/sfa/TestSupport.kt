package io.nekohasekai.sfa

import android.content.ComponentName
import java.net.InetSocketAddress
import java.net.Socket
import org.robolectric.Shadows.shadowOf

/** Shared set-up of the Robolectric tests. */
object TestSupport {
    /** Robolectric would hand Room's multi-instance invalidation client a null component; Room then runs without it. */
    fun withoutRoomInvalidationService() {
        shadowOf(Application.application).declareComponentUnbindable(
            ComponentName(Application.application, "androidx.room.MultiInstanceInvalidationService")
        )
    }

    /** Waits for the servers' stand-in, which Maven starts beside the test run. */
    fun awaitStandIn() {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            try {
                Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
                return
            } catch (e: Exception) {
                if (System.currentTimeMillis() > end) throw IllegalStateException("the servers' stand-in is not listening", e)
                Thread.sleep(200)
            }
        }
    }
}
