package io.nekohasekai.sfa.database.preference;

import androidx.preference.PreferenceDataStore;

/**
 * Preference store kept in a Room key-value table, one row per key.
 */
public class RoomPreferenceDataStore extends PreferenceDataStore {
    private final KeyValueEntity.Dao kvPairDao;

    public RoomPreferenceDataStore(KeyValueEntity.Dao dao) {
        this.kvPairDao = dao;
    }

    /**
     * The nullable getters return null only when no row exists, which lets the defaulting
     * overloads below tell absent from stored.
     */
    public final Boolean getBoolean(String key) {
        // Throws NullPointerException on a null key before the DAO is touched.
        key.getClass();
        KeyValueEntity keyValueEntity = this.kvPairDao.get(key);
        if (keyValueEntity != null) {
            return keyValueEntity.getBoolean();
        }
        return null;
    }

    public final Integer getInt(String key) {
        key.getClass();
        KeyValueEntity keyValueEntity = this.kvPairDao.get(key);
        if (keyValueEntity != null) {
            // The stored long is narrowed to int, so out-of-range values wrap: 4294967297 reads
            // back as 1.
            return Integer.valueOf((int) keyValueEntity.getLong());
        }
        return null;
    }

    public final Long getLong(String key) {
        key.getClass();
        KeyValueEntity keyValueEntity = this.kvPairDao.get(key);
        if (keyValueEntity != null) {
            return Long.valueOf(keyValueEntity.getLong());
        }
        return null;
    }

    public final String getString(String key) {
        key.getClass();
        KeyValueEntity keyValueEntity = this.kvPairDao.get(key);
        if (keyValueEntity != null) {
            return keyValueEntity.getString();
        }
        return null;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        key.getClass();
        this.kvPairDao.put(new KeyValueEntity(key).put(value));
    }

    @Override
    public void putInt(String key, int value) {
        key.getClass();
        this.kvPairDao.put(new KeyValueEntity(key).put(value));
    }

    @Override
    public void putLong(String key, long value) {
        key.getClass();
        this.kvPairDao.put(new KeyValueEntity(key).put(value));
    }

    @Override
    public void putString(String key, String value) {
        key.getClass();
        // A null value deletes the row, so later reads fall back to the caller's default instead
        // of returning null.
        if (value == null) {
            remove(key);
        } else {
            this.kvPairDao.put(new KeyValueEntity(key).put(value));
        }
    }

    public final void remove(String key) {
        key.getClass();
        this.kvPairDao.delete(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        key.getClass();
        Boolean stored = getBoolean(key);
        return stored != null ? stored.booleanValue() : defValue;
    }

    @Override
    public String getString(String key, String defValue) {
        key.getClass();
        String string = getString(key);
        return string == null ? defValue : string;
    }

    @Override
    public long getLong(String key, long defValue) {
        key.getClass();
        Long longValue = getLong(key);
        return longValue != null ? longValue.longValue() : defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        key.getClass();
        Integer num = getInt(key);
        return num != null ? num.intValue() : defValue;
    }
}
