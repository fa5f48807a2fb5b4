/*
 * Base of the parceled value classes: no file descriptors, so describeContents is 0.
 */
package app.parcel;

import android.os.Parcelable;

public abstract class ParcelableBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
