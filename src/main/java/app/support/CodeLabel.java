/*
 * Immutable int code plus string label, parceled as field 1 (an int after a header of size 4) and
 * field 2 (a string) inside one section; CREATOR comes from ParcelCreatorFactory with 9.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class CodeLabel extends ParcelableBase {
    public static final Parcelable.Creator<CodeLabel> CREATOR = new ParcelCreatorFactory(9);
    public final int code;
    public final String label;

    public CodeLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginSection(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(code);
        ParcelWriter.writeString(parcel, 2, label);
        ParcelWriter.endSection(parcel, start);
    }
}
