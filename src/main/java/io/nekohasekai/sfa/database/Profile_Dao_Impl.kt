/*
 * Saves, removes, changes and reads Profile rows in the `profiles` table of a Room database. It
 * turns each row's `typed` column into a blob and back through one TypedProfile.Convertor, which
 * the write adapters and both readers share. The constructor builds three statement adapters once.
 * insert, delete and update each run one adapter inside performBlocking on a writable connection
 * within a transaction. get and list prepare their own SELECT on a read-only connection and build
 * each Profile column by column.
 */
package io.nekohasekai.sfa.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

public class Profile_Dao_Impl(
    __db: RoomDatabase,
) : Profile.Dao {
    private val __db: RoomDatabase

    private val __insertAdapterOfProfile: EntityInsertAdapter<Profile>

    private val __deleteAdapterOfProfile: EntityDeleteOrUpdateAdapter<Profile>

    private val __updateAdapterOfProfile: EntityDeleteOrUpdateAdapter<Profile>

    private val __convertor: TypedProfile.Convertor = TypedProfile.Convertor()

    init {
        this.__db = __db
        this.__insertAdapterOfProfile = object : EntityInsertAdapter<Profile>() {
          // nullif(?, 0) sends NULL when the id is 0, so SQLite picks the rowid itself. A new
          // Profile with id 0 gets the next free id, while a profile with id 5 is written with 5
          // as given.
          protected override fun createQuery(): String =
              "INSERT OR ABORT INTO `profiles` (`id`,`userOrder`,`name`,`icon`,`typed`) VALUES (nullif(?, 0),?,?,?,?)"

          // Bind positions 1 to 5 follow the column list of the INSERT. A missing icon is bound as
          // SQL NULL, and typed is stored as the bytes from the shared convertor.
          protected override fun bind(statement: SQLiteStatement, entity: Profile) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.userOrder)
            statement.bindText(3, entity.name)
            val _tmpIcon: String? = entity.icon
            if (_tmpIcon == null) {
              statement.bindNull(4)
            } else {
              statement.bindText(4, _tmpIcon)
            }
            statement.bindBlob(5, __convertor.marshall(entity.typed))
          }
        }
        this.__deleteAdapterOfProfile = object : EntityDeleteOrUpdateAdapter<Profile>() {
          // Only the id picks the row, so the other fields of the passed profile play no part in
          // what gets deleted.
          protected override fun createQuery(): String =
              "DELETE FROM `profiles` WHERE `id` = ?"

          protected override fun bind(statement: SQLiteStatement, entity: Profile) {
            statement.bindLong(1, entity.id)
          }
        }
        this.__updateAdapterOfProfile = object : EntityDeleteOrUpdateAdapter<Profile>() {
          protected override fun createQuery(): String =
              "UPDATE OR ABORT `profiles` SET `id` = ?,`userOrder` = ?,`name` = ?,`icon` = ?,`typed` = ? WHERE `id` = ?"

          // Positions 1 to 5 set every column. Position 6 repeats entity.id for the WHERE clause,
          // so the row is found by the same id it is given.
          protected override fun bind(statement: SQLiteStatement, entity: Profile) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.userOrder)
            statement.bindText(3, entity.name)
            val _tmpIcon: String? = entity.icon
            if (_tmpIcon == null) {
              statement.bindNull(4)
            } else {
              statement.bindText(4, _tmpIcon)
            }
            statement.bindBlob(5, __convertor.marshall(entity.typed))
            statement.bindLong(6, entity.id)
          }
        }
    }

    /**
     * insertAndReturnId gives back the row's rowid, which for an input id of 0 is the value SQLite
     * chose.
     */
    public override fun insert(profile: Profile): Long = performBlocking(__db, false, true) { _connection ->
        return@performBlocking __insertAdapterOfProfile.insertAndReturnId(_connection, profile)
    }

    /**
     * handle returns how many rows changed, 0 when no row has that id.
     */
    public override fun delete(profile: Profile): Int = performBlocking(__db, false, true) { _connection ->
        return@performBlocking __deleteAdapterOfProfile.handle(_connection, profile)
    }

    public override fun update(profile: Profile): Int = performBlocking(__db, false, true) { _connection ->
        return@performBlocking __updateAdapterOfProfile.handle(_connection, profile)
    }

    /**
     * Returns the profile whose id matches, or null when step finds no row. The finally block
     * closes the statement on both the return and a thrown exception.
     */
    public override fun get(profileId: Long): Profile? = performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM profiles WHERE id = ?")
        try {
            _stmt.bindLong(1, profileId)
            // Column positions are looked up by name once, before stepping. getColumnIndexOrThrow
            // throws if the result lacks a column.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfUserOrder: Int = getColumnIndexOrThrow(_stmt, "userOrder")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
            val _columnIndexOfTyped: Int = getColumnIndexOrThrow(_stmt, "typed")
            val _result: Profile?
            if (_stmt.step()) {
                val _tmpId: Long = _stmt.getLong(_columnIndexOfId)
                val _tmpUserOrder: Long = _stmt.getLong(_columnIndexOfUserOrder)
                val _tmpName: String = _stmt.getText(_columnIndexOfName)
                // isNull is checked first so a NULL icon becomes Kotlin null rather than being
                // read as text.
                val _tmpIcon: String? = if (!_stmt.isNull(_columnIndexOfIcon)) _stmt.getText(_columnIndexOfIcon) else null
                val _tmpTyped: TypedProfile = __convertor.unmarshall(_stmt.getBlob(_columnIndexOfTyped))
                _result = Profile(_tmpId, _tmpUserOrder, _tmpName, _tmpIcon, _tmpTyped)
            } else {
                _result = null
            }
            return@performBlocking _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Rows come back sorted by userOrder from lowest to highest; an empty table gives an empty
     * list.
     */
    public override fun list(): List<Profile> = performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("select * from profiles order by userOrder asc")
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfUserOrder: Int = getColumnIndexOrThrow(_stmt, "userOrder")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
            val _columnIndexOfTyped: Int = getColumnIndexOrThrow(_stmt, "typed")
            val _result: MutableList<Profile> = ArrayList()
            while (_stmt.step()) {
                val _tmpId: Long = _stmt.getLong(_columnIndexOfId)
                val _tmpUserOrder: Long = _stmt.getLong(_columnIndexOfUserOrder)
                val _tmpName: String = _stmt.getText(_columnIndexOfName)
                // Same NULL handling as in get, with the branches written in the other order.
                val _tmpIcon: String? = if (_stmt.isNull(_columnIndexOfIcon)) null else _stmt.getText(_columnIndexOfIcon)
                val _tmpTyped: TypedProfile = __convertor.unmarshall(_stmt.getBlob(_columnIndexOfTyped))
                _result.add(Profile(_tmpId, _tmpUserOrder, _tmpName, _tmpIcon, _tmpTyped))
            }
            return@performBlocking _result
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * Returns an empty list; the only converter in use is the TypedProfile.Convertor field.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
