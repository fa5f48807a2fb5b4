/*
 * Immutable title, subtitle and count, parceled as fields 1, 2 and 3 of one section; CREATOR comes
 * from ParcelCreatorFactory with 12.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class LabeledCount extends ParcelableBase {

    public static final Parcelable.Creator<LabeledCount> CREATOR = new ParcelCreatorFactory(12);

    
    public final String title;

    
    public final String subtitle;

    
    public final int count;

    
    /**
     * Takes count first, but the parcel writes it last as field 3, so argument order and field
     * order differ.
     */
    public LabeledCount(int count, String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.count = count;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginSection(dest, 20293);
        ParcelWriter.writeString(dest, 1, title);
        ParcelWriter.writeString(dest, 2, subtitle);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(count);
        ParcelWriter.endSection(dest, start);
    }

}
