/*
 * A calendar event's summary, location, start and end, parceled as string fields 1 to 4 of one section. CREATOR comes from ParcelCreatorFactory with 2.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

/**
 * writeToParcel opens a section with ParcelWriter.beginSection and keeps the position it returns.
 * It then writes summary, location, start and end under field ids 1 to 4, in that order, and
 * passes the kept position to endSection. All four fields are final and set only in the
 * constructor, so an instance cannot change after it is built or read.
 */
public final class CalendarEventInfo extends ParcelableBase {
    public static final Parcelable.Creator<CalendarEventInfo> CREATOR = new ParcelCreatorFactory(2);
    public final String summary;
    public final String location;
    public final String start;
    public final String end;

    public CalendarEventInfo(String summary, String location, String start, String end) {
        this.summary = summary;
        this.location = location;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int section = ParcelWriter.beginSection(dest, 20293);
        ParcelWriter.writeString(dest, 1, summary);
        ParcelWriter.writeString(dest, 2, location);
        ParcelWriter.writeString(dest, 3, start);
        ParcelWriter.writeString(dest, 4, end);
        ParcelWriter.endSection(dest, section);
    }
}
