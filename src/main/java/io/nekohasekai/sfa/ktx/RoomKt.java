/*
 * Converts a Parcelable to a raw byte array and back through a Parcel. Each helper obtains its own
 * Parcel and recycles it before returning.
 */
package io.nekohasekai.sfa.ktx;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.functions.Function1;

public final class RoomKt {
    public static final byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public static final <T> T unmarshall(byte[] bytes, Function1<Parcel, T> reader) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Unmarshalling leaves the data position at the end of the bytes, so it must be rewound to
        // 0 before the reader can parse from the start.
        parcel.setDataPosition(0);
        T t = reader.invoke(parcel);
        parcel.recycle();
        return t;
    }
}
