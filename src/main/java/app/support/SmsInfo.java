/*
 * An SMS message and its phone number, parceled as string fields 1 and 2 of one section. CREATOR comes from ParcelCreatorFactory with 4.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class SmsInfo extends ParcelableBase {
    public static final Parcelable.Creator<SmsInfo> CREATOR = new ParcelCreatorFactory(4);
    public final String message;
    public final String phoneNumber;

    public SmsInfo(String message, String phoneNumber) {
        this.message = message;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginSection(dest, 20293);
        ParcelWriter.writeString(dest, 1, message);
        ParcelWriter.writeString(dest, 2, phoneNumber);
        ParcelWriter.endSection(dest, start);
    }
}
