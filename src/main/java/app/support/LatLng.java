/*
 * Immutable latitude and longitude pair that writes itself to a Parcel as two numbered double
 * fields inside one section; CREATOR comes from ParcelCreatorFactory with 7.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class LatLng extends ParcelableBase {
    public static final Parcelable.Creator<LatLng> CREATOR = new ParcelCreatorFactory(7);
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The 8 in each header matches the byte size of the double written right after it, and
        // endSection closes the section begun here.
        int start = ParcelWriter.beginSection(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 8);
        parcel.writeDouble(latitude);
        ParcelWriter.writeHeader(parcel, 2, 8);
        parcel.writeDouble(longitude);
        ParcelWriter.endSection(parcel, start);
    }
}
