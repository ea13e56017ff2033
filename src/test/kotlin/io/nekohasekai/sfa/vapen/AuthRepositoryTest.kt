/*
 * Signs in through the sign-in helper and AuthRepository, then refreshes the subscription, and
 * checks both the values stored in Settings and the returned stats. A second test expects
 * malformed, empty and forged tokens to raise UnauthorizedException. setUp runs the same
 * TestSupport preparation before each test.
 */
package io.nekohasekai.sfa.vapen

import androidx.test.ext.junit.runners.AndroidJUnit4
import io.nekohasekai.sfa.TestSupport
import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import signin.GoogleSignIn

@RunWith(AndroidJUnit4::class)
class AuthRepositoryTest {
    @Before
    fun setUp() {
        TestSupport.withoutRoomInvalidationService()
        TestSupport.awaitStandIn()
    }

    @Test
    fun googleLoginThenRefresh() = runBlocking {
        // The property holds an email and a display name separated by a space, and the stored
        // account label is the email part.
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, "anna@example.com Анна")
        val credential = GoogleSignIn.signIn(VapenContract.GOOGLE_SERVER_CLIENT_ID)
        AuthRepository.loginWithGoogle(credential.idToken, credential.email)
        assertTrue(Settings.vapenJwt.isNotBlank())
        assertEquals("anna@example.com", Settings.vapenAccountLabel)
        val stats = AuthRepository.refreshSubscription()
        assertEquals("active", stats.status)
        // 50L shl 30 is 50 × 2^30, which is 53_687_091_200 bytes.
        assertEquals(50L shl 30, stats.totalBytes)
        // daysLeft takes the current time in seconds, so the milliseconds are divided by 1000.
        assertEquals(30, stats.daysLeft(System.currentTimeMillis() / 1000))
        // The stored base must end in exactly one path segment after the sub path.
        assertTrue(Settings.vapenSubBase.matches(Regex("https://gateway\\.service\\.example/sub/[^/]+")))
    }

    @Test
    fun unusableTokensAreUnauthorized() {
        // A malformed ID token is refused at login, and an empty stored JWT and a forged one both
        // make the refresh throw.
        assertThrows(AuthRepository.UnauthorizedException::class.java) { runBlocking { AuthRepository.loginWithGoogle("not.a-token.", "") } }
        Settings.vapenJwt = ""
        assertThrows(AuthRepository.UnauthorizedException::class.java) { runBlocking { AuthRepository.refreshSubscription() } }
        Settings.vapenJwt = "forged"
        assertThrows(AuthRepository.UnauthorizedException::class.java) { runBlocking { AuthRepository.refreshSubscription() } }
    }
}
