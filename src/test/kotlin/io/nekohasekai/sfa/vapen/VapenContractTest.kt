/*
 * Tests VapenContract's building of subscription URLs, its parsing of pasted links into a
 * /sub/<token> base, and its masking of tokens in text.
 */
package io.nekohasekai.sfa.vapen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VapenContractTest {
    @Test
    fun subscriptionUrlTrimsSlashesAndAddsTheEntry() {
        // Trailing slashes are trimmed, /sing_box and the caps query are appended, and an empty
        // entry adds no entry parameter.
        assertEquals("https://gateway.service.example/sub/t/sing_box?caps=awg,vlessenc,awg2",
            VapenContract.subscriptionUrl("https://gateway.service.example/sub/t//", ""))
        assertEquals("https://gateway.service.example/sub/t/sing_box?caps=awg,vlessenc,awg2&entry=de",
            VapenContract.subscriptionUrl("https://gateway.service.example/sub/t", "de"))
    }

    @Test
    fun parseSubscriptionUrlAcceptsOwnHostsOnly() {
        // Spaces are trimmed, the scheme and host are lowercased, and the port, the /sing_box
        // suffix and the query are dropped.
        assertEquals("https://edge.service.example/sub/abc",
            VapenContract.parseSubscriptionUrl("  HTTPS://Edge.Service.Example:8443/sub/abc/sing_box?caps=x "))
        // A host outside the accepted ones is refused even with a /sub path; a path not under
        // /sub, a bare host or a non-URL also give null.
        assertNull(VapenContract.parseSubscriptionUrl("https://evil.example/sub/abc"))
        assertNull(VapenContract.parseSubscriptionUrl("https://mirror.example/other/abc"))
        assertNull(VapenContract.parseSubscriptionUrl("https://mirror.example"))
        assertNull(VapenContract.parseSubscriptionUrl("not a link"))
    }

    @Test
    fun sanitizeMasksSubscriptionTokens() {
        // Only the path segment after /sub/ is replaced with ***.
        assertEquals("GET https://x/sub/***/sing_box failed", VapenContract.sanitize("GET https://x/sub/secret/sing_box failed"))
    }
}
