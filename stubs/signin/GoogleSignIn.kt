// Stand-in for Google sign-in (a sign-in service, not rebuilt): it hands back an ID token for the
// account this run names in the system property vapen.signin.account ("email" or "email Name");
// with none named the sign-in is cancelled. The token is an unsigned JWT for the given server client id.
package signin

import java.util.Base64
import org.json.JSONObject

object GoogleSignIn {
    const val ACCOUNT_PROPERTY = "vapen.signin.account"

    class CancelledException : Exception("вход через Google отменён")

    class Credential(val idToken: String, val email: String, val displayName: String)

    fun signIn(serverClientId: String): Credential {
        val named = System.getProperty(ACCOUNT_PROPERTY)?.trim().orEmpty()
        if (named.isEmpty()) throw CancelledException()
        val email = named.substringBefore(' ')
        val name = named.substringAfter(' ', email.substringBefore('@'))
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("iss", "https://accounts.google.com").put("aud", serverClientId)
            .put("email", email).put("name", name).put("iat", now).put("exp", now + 3600)
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        return Credential("$header.${encoder.encodeToString(claims.toString().toByteArray())}.", email, name)
    }
}
