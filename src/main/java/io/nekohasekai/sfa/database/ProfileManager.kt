package io.nekohasekai.sfa.database

import androidx.room.Room
import io.nekohasekai.sfa.Application
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ProfileManager {

    private val instance by lazy {
        Application.application.getDatabasePath("profiles.db").parentFile?.mkdirs()
        Room.databaseBuilder(Application.application, ProfileDatabase::class.java, "profiles.db")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .enableMultiInstanceInvalidation()
            .setQueryExecutor { runInScope(it) }
            .build()
    }

    // Room queries are dispatched as coroutines on the global scope, like Settings.
    private fun runInScope(runnable: Runnable) {
        GlobalScope.launch { runnable.run() }
    }

    suspend fun get(id: Long): Profile? = instance.profileDao().get(id)

    suspend fun list(): List<Profile> = instance.profileDao().list()

    /** Adds the profile at the end of the list and selects it when no existing profile is selected. */
    suspend fun create(profile: Profile): Profile {
        profile.userOrder = (list().maxOfOrNull { it.userOrder } ?: 0L) + 1
        profile.id = instance.profileDao().insert(profile)
        if (Settings.selectedProfile.let { it == -1L || get(it) == null }) Settings.selectedProfile = profile.id
        return profile
    }

    suspend fun update(profile: Profile): Int = instance.profileDao().update(profile)

    suspend fun delete(profile: Profile): Int = instance.profileDao().delete(profile)
}
