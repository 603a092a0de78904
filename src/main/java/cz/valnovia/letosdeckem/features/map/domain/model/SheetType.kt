/*
 * Parcelable pair of an int type code and an optional topic, written int first, then string, and
 * read back in that order.
 */
package cz.valnovia.letosdeckem.features.map.domain.model

import android.os.Parcel
import android.os.Parcelable

data class SheetType(val type: Int, val topic: String? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // An Int cannot be null, so only topic may come back null.
        dest.writeInt(type)
        dest.writeString(topic)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SheetType> {
        override fun createFromParcel(parcel: Parcel): SheetType {
            return SheetType(parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SheetType?> {
            return arrayOfNulls(size)
        }
    }

}
