/*
 * Acts as a holder whose behavior depends on which constructor filled `elements`. It can be a
 * growable set of Long values in a LongArray with `value` as the count, or a tween that forwards
 * value and velocity queries to a SqliteDelegate with `value` as the duration in milliseconds. It
 * can also be a wrapper whose migrate passes an adapted SqlQuery to its delegate. The set, motion
 * and migrate methods cast `elements` to the type they expect, so calling one from another role
 * fails with a ClassCastException. The companion deletes an on-disk database file.
 */
package db.support

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.room.c0_2
import connection.SqlQueryAdapter
import delegate.SqliteDelegate
import holder.StoreEntry
import motion.EasingCurve
import motion.MotionVector
import motion.SessionInterface
import motion.TweenCurve
import sqlite.SqlQuery
import java.io.File

class SupportSqliteDatabase : SessionInterface {
    /**
     * Element count in the set role and duration in milliseconds in the tween role; durationMillis
     * returns it directly in both cases.
     */
    @JvmField
    var value: Int = 0

    // Backing object for the role this instance plays (delegate, LongArray, open delegate or store entry)
    @JvmField
    var elements: Any? = null

    /**
     * Builds the tween role: the duration is stored in `value` and also handed to the TweenCurve
     * that the delegate evaluates.
     */
    constructor(value: Int, easing: EasingCurve) {
        this.value = value
        elements = SqliteDelegate(TweenCurve(value, easing))
    }

    companion object {

        /**
         * Trims characters up to ' ' from both ends by hand, the same rule String.trim uses, but
         * only to test for a blank name; the untrimmed name is what gets deleted. Example: "  "
         * moves startIndex to 2, past endIndex 1, so the substring is empty and the method
         * returns, while " a.db " narrows to indices 1..4.
         */
        @JvmStatic
        fun deleteDatabaseFile(fileName: String) {
            // An in-memory database has no file to delete, and the name is matched in any letter
            // case.
            if (!fileName.equals(":memory:", ignoreCase = true)) {
                var endIndex = fileName.length - 1
                var startIndex = 0
                var startFound = false
                while (startIndex <= endIndex) {
                    // Scans forward from the start until a non-blank character is found, then
                    // switches to scanning backward from the end.
                    val index = if (!startFound) startIndex else endIndex
                    val isWhitespace = fileName[index] <= ' '

                    if (!startFound) {
                        if (!isWhitespace) {
                            startFound = true
                        } else {
                            startIndex++
                        }
                    } else {
                        if (!isWhitespace) {
                            break
                        }
                        endIndex--
                    }
                }

                if (fileName.subSequence(startIndex, endIndex + 1).toString().isEmpty()) {
                    return
                }

                Log.w("SupportSQLite", "deleting the database file: " + fileName)
                // SQLiteDatabase.deleteDatabase also removes the journal, WAL and shared-memory
                // companion files; any exception is logged instead of thrown, so a failed delete
                // does not reach the caller.
                try {
                    SQLiteDatabase.deleteDatabase(File(fileName))
                } catch (e: Exception) {
                    Log.w("SupportSQLite", "delete failed: ", e)
                }
            }
        }
    }

    override fun isInfinite(): Boolean = false

    /**
     * Appends only when the element is absent, so the array never holds duplicates. When it is
     * full, capacity grows to the larger of count + 1 and double the size: a full array of 4
     * becomes 8, and an empty array of 0 becomes 1.
     */
    fun add(element: Long) {
        if (!contains(element)) {
            val size = value
            var array = elements as LongArray
            if (size >= array.size) {
                array = array.copyOf(Math.max(size + 1, array.size * 2))
                elements = array
            }
            array[size] = element
            if (size >= value) {
                value = size + 1
            }
        }
    }

    /**
     * Linear search over the first `value` slots only; slots past the count can still hold stale
     * values from earlier removals.
     */
    fun contains(element: Long): Boolean {
        val size = value
        for (i in 0 until size) {
            if ((elements as LongArray)[i] == element) {
                return true
            }
        }
        return false
    }

    override fun valueFromNanos(
        playTimeNanos: Long,
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): MotionVector {
        return (elements as SqliteDelegate).valueFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun delayMillis(): Int = 0

    fun migrate(database: SqlQuery, oldVersion: Int, newVersion: Int) {
        (elements as c0_2).d(SqlQueryAdapter(database), oldVersion, newVersion)
    }

    /**
     * Shifts later elements one slot left to close the gap and keep their order, then lowers the
     * count; the old last slot is left as is. Removing 5 from [3,5,7] gives [3,7] with count 2,
     * and an absent element leaves the set unchanged.
     */
    fun remove(element: Long) {
        val size = value
        for (i in 0 until size) {
            if (element == (elements as LongArray)[i]) {
                val last = value - 1
                var index = i
                while (index < last) {
                    val array = elements as LongArray
                    array[index] = array[index + 1]
                    index++
                }
                value--
                return
            }
        }
    }

    override fun durationMillis(): Int = value

    override fun velocityFromNanos(
        playTimeNanos: Long,
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): MotionVector {
        return (elements as SqliteDelegate).velocityFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    /**
     * Converts the millisecond duration in `value` to nanoseconds and ignores the vectors; 300
     * becomes 300000000.
     */
    override fun durationNanos(initialValue: MotionVector, targetValue: MotionVector, initialVelocity: MotionVector): Long {
        return durationMillis() * 1000000L
    }

    /**
     * Evaluates the delegate's velocity at the end time given by durationNanos, so a change to
     * `value` also moves this result.
     */
    override fun endVelocity(initialValue: MotionVector, targetValue: MotionVector, initialVelocity: MotionVector): MotionVector {
        val duration = durationNanos(initialValue, targetValue, initialVelocity)
        return (elements as SqliteDelegate).velocityFromNanos(duration, initialValue, targetValue, initialVelocity)
    }

    /**
     * Migration role: migrate forwards its database and version numbers to this delegate.
     */
    constructor(delegate: c0_2, value: Int) {
        elements = delegate
        this.value = value
    }

    constructor(entry: StoreEntry, value: Int) {
        elements = entry
        this.value = value
    }

    /**
     * Leaves `elements` null and `value` 0, so `elements` must be assigned before any method that
     * casts it.
     */
    constructor()
}
