/*
 * Parcelable latitude/longitude pair stored as two raw floats. createFromParcel reads them back in
 * the order writeToParcel wrote them, latitude first.
 */
package cz.valnovia.letosdeckem.features.map.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Gps(val latitude: Float, val longitude: Float) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(latitude)
        dest.writeFloat(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Gps> {
        override fun createFromParcel(parcel: Parcel): Gps {
            // Arguments are positional, so swapping the two reads would silently swap latitude and
            // longitude.
            return Gps(
                parcel.readFloat(),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<Gps?> {
            return arrayOfNulls(size)
        }
    }
}
