/*
 * Sets up the Room database for key-value settings and the DAO that reads and writes it. The open
 * delegate creates the key_value_pair table keyed by key and records the schema hash. The DAO runs
 * put and delete as blocking write transactions and get as a blocking read on a connection from
 * the database. Because put uses INSERT OR REPLACE on the primary key, each key holds at most one
 * row and a new put overwrites the old value.
 */
package io.nekohasekai.sfa.database.preference

import androidx.room.EntityInsertAdapter
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL

/** What Room's compiler would generate for [KeyValueDatabase]; the project runs no annotation processor. */
public class KeyValueDatabase_Impl : KeyValueDatabase() {
    private val _keyValueEntityDao: Lazy<KeyValueEntity.Dao> = lazy { KeyValueEntity_Dao_Impl(this) }

    protected override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, "key_value_pair_v1", "key_value_pair_v1") {
        public override fun createAllTables(connection: SQLiteConnection) {
            // key is the primary key, which is what makes INSERT OR REPLACE in the DAO overwrite
            // an existing setting instead of adding a second row.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `key_value_pair` (`key` TEXT NOT NULL, `valueType` INTEGER NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'key_value_pair_v1')")
        }

        public override fun dropAllTables(connection: SQLiteConnection) {
            connection.execSQL("DROP TABLE IF EXISTS `key_value_pair`")
        }

        public override fun onCreate(connection: SQLiteConnection) {}

        public override fun onOpen(connection: SQLiteConnection) {
            internalInitInvalidationTracker(connection)
        }

        public override fun onPreMigrate(connection: SQLiteConnection) {}

        public override fun onPostMigrate(connection: SQLiteConnection) {}

        public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)
    }

    protected override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "key_value_pair")

    public override fun clearAllTables() {
        super.performClear(false, "key_value_pair")
    }

    public override fun keyValuePairDao(): KeyValueEntity.Dao = _keyValueEntityDao.value
}

public class KeyValueEntity_Dao_Impl(private val __db: RoomDatabase) : KeyValueEntity.Dao {
    private val __insertAdapterOfKeyValueEntity = object : EntityInsertAdapter<KeyValueEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `key_value_pair` (`key`,`valueType`,`value`) VALUES (?,?,?)"

        // Binds by position to the three placeholders in createQuery; valueType is bound as a long
        // and get narrows it back to Int.
        protected override fun bind(statement: SQLiteStatement, entity: KeyValueEntity) {
            statement.bindText(1, entity.key)
            statement.bindLong(2, entity.valueType.toLong())
            statement.bindText(3, entity.value)
        }
    }

    /**
     * With isReadOnly false and inTransaction true the insert runs as a write transaction; the
     * result is the SQLite row id of the inserted or replacing row.
     */
    public override fun put(value: KeyValueEntity): Long = performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfKeyValueEntity.insertAndReturnId(_connection, value)
    }

    public override fun delete(key: String): Int = performBlocking(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM `key_value_pair` WHERE `key` = ?")
        try {
            _stmt.bindText(1, key)
            _stmt.step()
            // Number of rows the DELETE changed: 1 when the key existed, 0 when it did not, since
            // key is the primary key.
            getTotalChangedRows(_connection)
        } finally {
            _stmt.close()
        }
    }

    /**
     * Read-only and outside a transaction; yields null when no row has this key.
     */
    public override fun get(key: String): KeyValueEntity? = performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM `key_value_pair` WHERE `key` = ?")
        try {
            _stmt.bindText(1, key)
            // Indexes are looked up by name in the SELECT * result, so table column order does not
            // matter here, and a missing column throws.
            val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
            val _columnIndexOfValueType: Int = getColumnIndexOrThrow(_stmt, "valueType")
            val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
            // step() returns true only when a row matched; with key as primary key there is at
            // most one.
            if (_stmt.step()) {
                KeyValueEntity(_stmt.getText(_columnIndexOfKey)).apply {
                    valueType = _stmt.getLong(_columnIndexOfValueType).toInt()
                    value = _stmt.getText(_columnIndexOfValue)
                }
            } else {
                null
            }
        } finally {
            _stmt.close()
        }
    }
}
