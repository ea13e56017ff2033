/*
 * Wraps each value type of a RoomPreferenceDataStore in a PreferenceProxy, pairing a key and a
 * default supplier with the store's matching getter and setter.
 */
package io.nekohasekai.sfa.ktx

import io.nekohasekai.sfa.database.preference.RoomPreferenceDataStore

/**
 * getString can return null, so the default fills in.
 */
fun RoomPreferenceDataStore.string(name: String, defaultValue: () -> String) =
    PreferenceProxy(name, defaultValue, { key, default -> getString(key, default) ?: default }, ::putString)

fun RoomPreferenceDataStore.boolean(name: String, defaultValue: () -> Boolean) =
    PreferenceProxy(name, defaultValue, ::getBoolean, ::putBoolean)

fun RoomPreferenceDataStore.int(name: String, defaultValue: () -> Int) =
    PreferenceProxy(name, defaultValue, ::getInt, ::putInt)

fun RoomPreferenceDataStore.long(name: String, defaultValue: () -> Long) =
    PreferenceProxy(name, defaultValue, ::getLong, ::putLong)
