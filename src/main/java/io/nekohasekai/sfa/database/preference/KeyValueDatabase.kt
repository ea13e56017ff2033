/*
 * Room database whose only DAO stores key-value settings.
 */
package io.nekohasekai.sfa.database.preference

import androidx.room.RoomDatabase

abstract class KeyValueDatabase : RoomDatabase() {
    abstract fun keyValuePairDao(): KeyValueEntity.Dao
}
