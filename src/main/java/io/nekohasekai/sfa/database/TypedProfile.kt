/*
 * Holds a profile's type, remote URL, path and auto-update settings, and converts them to and from
 * a Parcel. writeToParcel and the Parcel constructor must read and write the same fields in the
 * same order, and Convertor turns the parcel form into bytes through RoomKt for storage.
 */
package io.nekohasekai.sfa.database

import android.os.Parcel
import android.os.Parcelable
import io.nekohasekai.sfa.ktx.RoomKt
import java.util.Date

class TypedProfile() : Parcelable {
    enum class Type { Local, Remote }

    var type = Type.Local
    var remoteURL: String = ""
    var path = ""
    var autoUpdate = false
    var autoUpdateInterval = 0
    var lastUpdated = Date(0)

    constructor(reader: Parcel) : this() {
        // The type is stored by ordinal, so reordering Type changes how saved profiles read back,
        // and an ordinal outside the enum throws.
        type = Type.entries[reader.readInt()]
        remoteURL = reader.readString() ?: ""
        path = reader.readString() ?: ""
        // Booleans travel as ints, 1 for true and 0 for false, matching writeToParcel.
        autoUpdate = reader.readInt() != 0
        autoUpdateInterval = reader.readInt()
        lastUpdated = Date(reader.readLong())
    }

    override fun writeToParcel(writer: Parcel, flags: Int) {
        writer.writeInt(type.ordinal)
        writer.writeString(remoteURL)
        writer.writeString(path)
        writer.writeInt(if (autoUpdate) 1 else 0)
        writer.writeInt(autoUpdateInterval)
        writer.writeLong(lastUpdated.time)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TypedProfile> {
        override fun createFromParcel(parcel: Parcel) = TypedProfile(parcel)
        override fun newArray(size: Int) = arrayOfNulls<TypedProfile>(size)
    }

    class Convertor {
        fun marshall(profile: TypedProfile): ByteArray = RoomKt.marshall(profile)
        fun unmarshall(content: ByteArray): TypedProfile = RoomKt.unmarshall(content, ::TypedProfile)
    }
}
