/*
 * Profile rows hold an order, name, optional icon and typed settings, with a DAO contract to
 * insert, delete, update, fetch by id and list them.
 */
package io.nekohasekai.sfa.database

data class Profile(
    var id: Long = 0L,
    var userOrder: Long = 0L,
    var name: String = "",
    var icon: String? = null,
    var typed: TypedProfile = TypedProfile(),
) {
    interface Dao {
        fun insert(profile: Profile): Long
        fun delete(profile: Profile): Int
        fun update(profile: Profile): Int
        fun get(profileId: Long): Profile?
        fun list(): List<Profile>
    }
}
