/*
 * Declares a Room database that exposes one DAO, for profiles.
 */
package io.nekohasekai.sfa.database;

import androidx.room.RoomDatabase;

public abstract class ProfileDatabase extends RoomDatabase {

    public abstract Profile.Dao profileDao();
}
