/*
 * A phone number and its type, parceled as field 1 (an int after a header of size 4) and field 2 (a string) of one section. CREATOR comes from ParcelCreatorFactory with 3.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class PhoneInfo extends ParcelableBase {
    public static final Parcelable.Creator<PhoneInfo> CREATOR = new ParcelCreatorFactory(3);
    public final int type;
    public final String number;

    public PhoneInfo(int type, String number) {
        this.type = type;
        this.number = number;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginSection(dest, 20293);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(type);
        ParcelWriter.writeString(dest, 2, number);
        ParcelWriter.endSection(dest, start);
    }
}
