/*
 * Writes numbered fields into one parcel section. Each field starts with a header int: id | size
 * << 16, or id | 0xFFFF0000 followed by the size for sections, strings and nested objects. Null
 * values are left out, and endSection writes the section's size back at its start.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ParcelWriter {
    static final int LONG_SIZE = 0xFFFF0000;

    /** Returns the position just after the size placeholder, for endSection. */
    public static int beginSection(Parcel parcel, int id) {
        parcel.writeInt(id | LONG_SIZE);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void endSection(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(id | LONG_SIZE);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(id | size << 16);
        }
    }

    public static void writeString(Parcel parcel, int id, String value) {
        if (value != null) {
            int start = beginSection(parcel, id);
            parcel.writeString(value);
            endSection(parcel, start);
        }
    }

    public static void writeTypedArray(Parcel parcel, int id, Parcelable[] values, int flags) {
        if (values != null) {
            int start = beginSection(parcel, id);
            parcel.writeTypedArray(values, flags);
            endSection(parcel, start);
        }
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = beginSection(parcel, id);
            value.writeToParcel(parcel, flags);
            endSection(parcel, start);
        }
    }
}
