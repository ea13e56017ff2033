/*
 * Exercises the profile store end to end and both encodings of TypedProfile. The first test walks
 * one sequence of create, select, read, update, list and delete against the shared database. It
 * starts with Settings.selectedProfile at -1 so that the first created profile becomes selected.
 * The second test checks that a marshall/unmarshall round trip keeps every typed field and that a
 * Parcel round trip restores the remote URL.
 */
package io.nekohasekai.sfa.database

import android.os.Parcel
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfileManagerTest {
    @Test
    fun createSelectReadUpdateListDelete() = runBlocking {
        Settings.selectedProfile = -1L
        val first = ProfileManager.create(Profile(name = "Vapen", typed = TypedProfile().apply { path = "/a" }))
        // With no selection, creating a profile selects it, and the second create leaves that
        // selection alone.
        assertEquals(first.id, Settings.selectedProfile)
        val second = ProfileManager.create(Profile(name = "Other"))
        assertEquals(first.id, Settings.selectedProfile)
        assertEquals("/a", ProfileManager.get(first.id)!!.typed.path)
        first.typed.remoteURL = "https://x/sub"
        // update and delete return the number of rows changed, so 1 means exactly this profile's
        // row.
        assertEquals(1, ProfileManager.update(first))
        assertEquals("https://x/sub", ProfileManager.get(first.id)!!.typed.remoteURL)
        // Filtering to the two ids keeps rows left by other tests out of the check; the expected
        // order is creation order.
        assertEquals(listOf("Vapen", "Other"), ProfileManager.list().filter { it.id in setOf(first.id, second.id) }.map { it.name })
        assertEquals(1, ProfileManager.delete(second))
        assertNull(ProfileManager.get(second.id))
        // An id that never existed reads as null rather than throwing.
        assertNull(ProfileManager.get(-42))
        // A selection whose profile is gone is taken over by the next profile.
        ProfileManager.delete(first)
        // The create call runs inside the assertion before the selection is read, because Kotlin
        // evaluates arguments left to right.
        assertEquals(ProfileManager.create(Profile(name = "Vapen")).id, Settings.selectedProfile)
    }

    @Test
    fun typedProfileSurvivesMarshalling() {
        val typed = TypedProfile().apply {
            type = TypedProfile.Type.Remote
            remoteURL = "https://x/sub"
            path = "/data/vapen.json"
            autoUpdate = true
            autoUpdateInterval = 60
            // A fixed millisecond instant lets the Date compare by exact value after the round
            // trip.
            lastUpdated = Date(1_700_000_000_000)
        }
        val convertor = TypedProfile.Convertor()
        val back = convertor.unmarshall(convertor.marshall(typed))
        assertEquals(listOf(typed.type, typed.remoteURL, typed.path, typed.autoUpdate, typed.autoUpdateInterval, typed.lastUpdated),
            listOf(back.type, back.remoteURL, back.path, back.autoUpdate, back.autoUpdateInterval, back.lastUpdated))
        val parcel = Parcel.obtain()
        typed.writeToParcel(parcel, 0)
        // The parcel's read position must be rewound to 0 before createFromParcel, or reading
        // would start after the written data.
        parcel.setDataPosition(0)
        assertEquals("https://x/sub", TypedProfile.CREATOR.createFromParcel(parcel).remoteURL)
    }
}
