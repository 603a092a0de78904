/*
 * Parcelable street-and-town pair. createFromParcel must read in the order writeToParcel writes,
 * street then town, because the parcel keeps only positional values.
 */
package cz.valnovia.letosdeckem.features.map.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Address(val street: String? = null, val town: String? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Either string may be null; Parcel.writeString records null, and readString returns it as
        // null.
        dest.writeString(street)
        dest.writeString(town)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}
