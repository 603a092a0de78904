/*
 * The map's domain record, flattened into a Parcel field by field and rebuilt by CREATOR.
 * writeToParcel and createFromParcel must visit the fields in exactly the same order, because the
 * parcel holds only positional values. Each nullable nested object is preceded by an int flag, 0
 * for null and 1 for present, and its own writeToParcel or createFromParcel handles the body.
 * Nullable strings and string lists rely on the Parcel's own null encoding instead of a flag.
 */
package cz.valnovia.letosdeckem.features.map.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Location(val id: String,
                    val active: Boolean,
                    val type: Type,
                    val title: String,
                    val gps: Gps? = null,
                    val website: String? = null,
                    val phone: String? = null,
                    val openingHours: List<String>? = null,
                    val admission: List<String>? = null,
                    val contestCode: String? = null,
                    val description: String? = null,
                    val address: Address? = null,
                    val sheetType: SheetType? = null,
                    val owner: Owner? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The Boolean is stored as an int; createFromParcel treats any nonzero value as true.
        dest.writeInt(if (active) 1 else 0)
        // The enum travels by name, so renaming a Type constant makes Type.valueOf throw on
        // parcels written under the old name.
        dest.writeString(type.name)
        dest.writeString(title)
        // Flag, then body: a null gps writes only 0, so the reader must check the flag before
        // calling Gps.createFromParcel.
        if (gps == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            gps.writeToParcel(dest, flags)
        }
        dest.writeString(website)
        dest.writeString(phone)
        // writeStringList accepts a null list, and createStringArrayList then returns null, so
        // these lists need no flag.
        dest.writeStringList(openingHours)
        dest.writeStringList(admission)
        dest.writeString(contestCode)
        dest.writeString(description)
        if (address == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            address.writeToParcel(dest, flags)
        }
        if (sheetType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            sheetType.writeToParcel(dest, flags)
        }
        if (owner == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            owner.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            // id, type and title are non-null, so a null string read here fails with a
            // NullPointerException from the !! operator.
            val id: String = parcel.readString()!!
            val active: Boolean = parcel.readInt() != 0
            val type: Type = Type.valueOf(parcel.readString()!!)
            val title: String = parcel.readString()!!
            // Reading 0 yields null and skips the body, as the writer did.
            val gps: Gps? = if (parcel.readInt() == 0) null else Gps.createFromParcel(parcel)
            val website: String? = parcel.readString()
            val phone: String? = parcel.readString()
            val openingHours: List<String>? = parcel.createStringArrayList()
            val admission: List<String>? = parcel.createStringArrayList()
            val contestCode: String? = parcel.readString()
            val description: String? = parcel.readString()
            val address: Address? = if (parcel.readInt() == 0) null else Address.createFromParcel(parcel)
            val sheetType: SheetType? = if (parcel.readInt() == 0) null else SheetType.createFromParcel(parcel)
            val owner: Owner? = if (parcel.readInt() == 0) null else Owner.createFromParcel(parcel)

            return Location(
                id = id,
                active = active,
                type = type,
                title = title,
                gps = gps,
                website = website,
                phone = phone,
                openingHours = openingHours,
                admission = admission,
                contestCode = contestCode,
                description = description,
                address = address,
                sheetType = sheetType,
                owner = owner
            )
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
