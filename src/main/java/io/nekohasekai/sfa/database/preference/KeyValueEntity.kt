package io.nekohasekai.sfa.database.preference

/**
 * One row of the settings table: a key and its value, stored as text with the type it was put as.
 * Ints are kept as longs.
 */
class KeyValueEntity(var key: String) {
    companion object {
        const val TYPE_UNINITIALIZED = 0
        const val TYPE_BOOLEAN = 1
        const val TYPE_LONG = 2
        const val TYPE_STRING = 3
    }

    var valueType = TYPE_UNINITIALIZED
    var value = ""

    fun getBoolean() = value.toBoolean()
    fun getLong() = value.toLongOrNull() ?: 0L
    fun getString() = value

    fun put(value: Boolean) = put(TYPE_BOOLEAN, value.toString())
    fun put(value: Int) = put(value.toLong())
    fun put(value: Long) = put(TYPE_LONG, value.toString())
    fun put(value: String) = put(TYPE_STRING, value)

    private fun put(type: Int, text: String): KeyValueEntity {
        valueType = type
        value = text
        return this
    }

    interface Dao {
        fun get(key: String): KeyValueEntity?
        fun put(value: KeyValueEntity): Long
        fun delete(key: String): Int
    }
}
