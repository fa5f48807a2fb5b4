/*
 * Immutable carrier for one decoded barcode: its format, display and raw values, raw bytes, corner
 * points and value type, plus optional detail objects such as a calendar event, phone, SMS, URL or
 * location. writeToParcel flattens everything into one section as numbered fields 1 to 15, nesting
 * each detail object through writeParcelable. CREATOR comes from ParcelCreatorFactory with 1.
 */
package app.support;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class BarcodeResult extends ParcelableBase {

    public static final Parcelable.Creator<BarcodeResult> CREATOR = new ParcelCreatorFactory(1);

    
    public final int format;

    
    public final String displayValue;

    
    public final String rawValue;

    
    public final byte[] rawBytes;

    
    public final Point[] cornerPoints;

    
    public final int valueType;

    public final CalendarEventInfo calendarEvent;

    public final CodeLabel codeLabel;

    public final StringPair stringPair;

    public final LabeledCount labeledCount;

    public final LabelPair labelPair;

    public final LatLng latLng;

    public final PhoneInfo phone;

    public final SmsInfo sms;

    public final UrlInfo url;

    /**
     * Stores every reference as given; rawBytes and cornerPoints are not copied, so later changes
     * to those arrays show in this object and in what it parcels.
     */
    public BarcodeResult(int format, String displayValue, String rawValue, byte[] rawBytes,
            Point[] cornerPoints, int valueType, CalendarEventInfo calendarEvent, CodeLabel codeLabel,
            StringPair stringPair, LabeledCount labeledCount, LabelPair labelPair, LatLng latLng, PhoneInfo phone,
            SmsInfo sms, UrlInfo url) {
        this.format = format;
        this.displayValue = displayValue;
        this.rawValue = rawValue;
        this.rawBytes = rawBytes;
        this.cornerPoints = cornerPoints;
        this.valueType = valueType;
        this.calendarEvent = calendarEvent;
        this.codeLabel = codeLabel;
        this.stringPair = stringPair;
        this.labeledCount = labeledCount;
        this.labelPair = labelPair;
        this.latLng = latLng;
        this.phone = phone;
        this.sms = sms;
        this.url = url;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginSection(dest, 20293);
        // Headers of size 4 precede the two int fields, 1 and 6, matching the 4-byte int each
        // writes.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(format);
        ParcelWriter.writeString(dest, 2, displayValue);
        ParcelWriter.writeString(dest, 3, rawValue);
        // Field 4 is written only when rawBytes is non-null, wrapped in its own section opened
        // with id 4; with a null array, field 4 is absent from the parcel.
        if (rawBytes != null) {
            int bytesStart = ParcelWriter.beginSection(dest, 4);
            dest.writeByteArray(rawBytes);
            ParcelWriter.endSection(dest, bytesStart);
        }
        ParcelWriter.writeTypedArray(dest, 5, cornerPoints, flags);
        ParcelWriter.writeHeader(dest, 6, 4);
        dest.writeInt(valueType);
        // The detail objects keep their fixed numbers 7 to 15, so these calls and their numbers
        // set the written layout.
        ParcelWriter.writeParcelable(dest, 7, calendarEvent, flags);
        ParcelWriter.writeParcelable(dest, 8, codeLabel, flags);
        ParcelWriter.writeParcelable(dest, 9, stringPair, flags);
        ParcelWriter.writeParcelable(dest, 10, labeledCount, flags);
        ParcelWriter.writeParcelable(dest, 11, labelPair, flags);
        ParcelWriter.writeParcelable(dest, 12, latLng, flags);
        ParcelWriter.writeParcelable(dest, 13, phone, flags);
        ParcelWriter.writeParcelable(dest, 14, sms, flags);
        ParcelWriter.writeParcelable(dest, 15, url, flags);
        ParcelWriter.endSection(dest, start);
    }

}
