/*
 * Parcelable name/link pair. createFromParcel reads the two nullable strings in the order
 * writeToParcel wrote them, name first; Location writes it only after a presence flag.
 */
package cz.valnovia.letosdeckem.features.map.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Owner(val name: String? = null, val link: String? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null name stays null through the round trip.
        dest.writeString(name)
        dest.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Owner> {
        override fun createFromParcel(parcel: Parcel): Owner {
            return Owner(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Owner?> {
            return arrayOfNulls(size)
        }
    }
}
