/*
 * Immutable pair of strings, parceled as fields 1 and 2 of one section in first-then-second order;
 * the constructor keeps both as given, nulls included, and CREATOR comes from ParcelCreatorFactory
 * with 10.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class StringPair extends ParcelableBase {

    public static final Parcelable.Creator<StringPair> CREATOR = new ParcelCreatorFactory(10);

    
    public final String first;

    
    public final String second;

    
    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginSection(dest, 20293);
        ParcelWriter.writeString(dest, 1, first);
        ParcelWriter.writeString(dest, 2, second);
        ParcelWriter.endSection(dest, start);
    }
}
