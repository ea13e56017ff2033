/*
 * Sets up the Room database that stores profiles. The open delegate creates the profiles table and
 * Room's master table with the schema hash, drops the table for destructive migration, and starts
 * the invalidation tracker each time the database opens. The profile DAO is built on first request
 * and then reused for this database instance.
 */
package io.nekohasekai.sfa.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/** What Room's compiler would generate for [ProfileDatabase]; the project runs no annotation processor. */
public class ProfileDatabase_Impl : ProfileDatabase() {
    private val _profileDao: Lazy<Profile.Dao> = lazy { Profile_Dao_Impl(this) }

    protected override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, "profiles_v1", "profiles_v1") {
        public override fun createAllTables(connection: SQLiteConnection) {
            // SQLite assigns id through AUTOINCREMENT, and ProfileManager.create stores the
            // returned id back into the profile; icon is the only nullable column, as Profile.icon
            // is the only nullable field.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userOrder` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT, `typed` BLOB NOT NULL)")
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // Room compares this stored hash with the one given to the delegate when it opens the
            // file, so the two strings must stay in step.
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'profiles_v1')")
        }

        public override fun dropAllTables(connection: SQLiteConnection) {
            connection.execSQL("DROP TABLE IF EXISTS `profiles`")
        }

        public override fun onCreate(connection: SQLiteConnection) {}

        public override fun onOpen(connection: SQLiteConnection) {
            internalInitInvalidationTracker(connection)
        }

        public override fun onPreMigrate(connection: SQLiteConnection) {}

        public override fun onPostMigrate(connection: SQLiteConnection) {}

        public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)
    }

    /**
     * Only the profiles table is tracked, so observers hear of changes to it alone; the empty maps
     * mean no shadow tables and no views.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "profiles")

    public override fun clearAllTables() {
        super.performClear(false, "profiles")
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
        mapOf(Profile.Dao::class to Profile_Dao_Impl.getRequiredConverters())

    public override fun profileDao(): Profile.Dao = _profileDao.value
}
