/*
 * Backs Android preference screens with a key-value table reached through a DAO, so preference
 * reads and writes go to the database. Nullable getters look up the key and return null when no
 * row exists. The overrides that take a default call those getters and use the default on null.
 * Each put builds a new entity for the key and hands it to the DAO, and a null string deletes the
 * row instead.
 */
package io.nekohasekai.sfa.database.preference;

import androidx.preference.PreferenceDataStore;

import java.util.Objects;

public class RoomPreferenceDataStore extends PreferenceDataStore {
    private final KeyValueEntity.Dao kvPairDao;

    public RoomPreferenceDataStore(KeyValueEntity.Dao dao) {
        this.kvPairDao = dao;
    }

    public final Boolean getBoolean(String key) {
        Objects.requireNonNull(key);
        KeyValueEntity keyValueEntity = this.kvPairDao.get(key);
        if (keyValueEntity != null) {
            return keyValueEntity.getBoolean();
        }
        return null;
    }

    public final Integer getInt(String key) {
        Objects.requireNonNull(key);
        KeyValueEntity keyValueEntity = this.kvPairDao.get(key);
        if (keyValueEntity != null) {
            // Ints are read through the stored long and narrowed by the cast, so a stored
            // 4294967297 (2^32 + 1) comes back as 1.
            return (int) keyValueEntity.getLong();
        }
        return null;
    }

    public final Long getLong(String key) {
        Objects.requireNonNull(key);
        KeyValueEntity keyValueEntity = this.kvPairDao.get(key);
        if (keyValueEntity != null) {
            return keyValueEntity.getLong();
        }
        return null;
    }

    public final String getString(String key) {
        Objects.requireNonNull(key);
        KeyValueEntity keyValueEntity = this.kvPairDao.get(key);
        if (keyValueEntity != null) {
            return keyValueEntity.getString();
        }
        return null;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        Objects.requireNonNull(key);
        // Builds a new entity for the key on each call, and the DAO's put decides what happens to
        // an existing row with the same key.
        this.kvPairDao.put(new KeyValueEntity(key).put(value));
    }

    @Override
    public void putInt(String key, int value) {
        Objects.requireNonNull(key);
        this.kvPairDao.put(new KeyValueEntity(key).put(value));
    }

    @Override
    public void putLong(String key, long value) {
        Objects.requireNonNull(key);
        this.kvPairDao.put(new KeyValueEntity(key).put(value));
    }

    @Override
    public void putString(String key, String value) {
        Objects.requireNonNull(key);
        // A null value removes the row, so a later getString returns null and getString with a
        // default returns that default.
        if (value == null) {
            remove(key);
        } else {
            this.kvPairDao.put(new KeyValueEntity(key).put(value));
        }
    }

    public final void remove(String key) {
        Objects.requireNonNull(key);
        this.kvPairDao.delete(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Objects.requireNonNull(key);
        // A missing row gives null here, which the default then replaces, so a stored false is
        // kept apart from an absent key.
        Boolean stored = getBoolean(key);
        return stored != null ? stored : defValue;
    }

    @Override
    public String getString(String key, String defValue) {
        Objects.requireNonNull(key);
        String string = getString(key);
        return string == null ? defValue : string;
    }

    @Override
    public long getLong(String key, long defValue) {
        Objects.requireNonNull(key);
        Long longValue = getLong(key);
        return longValue != null ? longValue : defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        Objects.requireNonNull(key);
        Integer num = getInt(key);
        return num != null ? num : defValue;
    }
}
