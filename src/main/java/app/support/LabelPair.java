/*
 * Immutable title and subtitle strings, parceled as fields 1 and 2 of one section; both are kept
 * as given, nulls included, and CREATOR comes from ParcelCreatorFactory with 11.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class LabelPair extends ParcelableBase {

    public static final Parcelable.Creator<LabelPair> CREATOR = new ParcelCreatorFactory(11);

    
    public final String title;

    
    public final String subtitle;

    
    public LabelPair(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginSection(dest, 20293);
        ParcelWriter.writeString(dest, 1, title);
        ParcelWriter.writeString(dest, 2, subtitle);
        ParcelWriter.endSection(dest, start);
    }
}
