package cz.valnovia.letosdeckem.features.stickers.domain.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class Photo(
    var fileName: String?,
    var filePath: String?,
    var thumbnail: Bitmap?,
    var bitmap: Bitmap?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(parcel: Parcel): Photo {
                return Photo(parcel)
            }

            override fun newArray(size: Int): Array<Photo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Without a fileName, the name comes from the current millisecond time, so two calls can give
     * different names.
     */
    fun getFileNameOrFallback(): String = this.fileName ?: "${System.currentTimeMillis()}.jpg"

    /**
     * Reads must follow writeToParcel's order: fileName, filePath, thumbnail, bitmap. Reordering
     * either side mismatches the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Photo::class.java.classLoader),
        parcel.readParcelable(Photo::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(filePath)
        parcel.writeParcelable(thumbnail, flags)
        parcel.writeParcelable(bitmap, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
