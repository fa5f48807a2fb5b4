/*
 * The Parcelable.Creator of each parceled value class, chosen by kind: 1 BarcodeResult,
 * 2 CalendarEventInfo, 3 PhoneInfo, 4 SmsInfo, 5 UrlInfo, 7 LatLng, 9 CodeLabel, 10 StringPair,
 * 11 LabelPair, 12 LabeledCount. It reads back the section that ParcelWriter wrote, skipping
 * field ids it does not know.
 */
package app.support;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * kind selects the branch in readField, build and newArray. Kinds 6, 8 and anything above 12 have
 * no branch, so build and newArray throw IllegalStateException for them.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {
    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    /**
     * A header whose upper 16 bits are all set has its size in the next int. Otherwise those 16
     * bits are the size. For example, header 0x00040001 gives field 1 with size 4, while
     * 0xFFFF0002 reads the size of field 2 from the following int.
     */
    private static int readSize(Parcel parcel, int header) {
        return (header & ParcelWriter.LONG_SIZE) == ParcelWriter.LONG_SIZE ? parcel.readInt() : header >>> 16;
    }

    private static Object nested(Parcel parcel, int kind) {
        return new ParcelCreatorFactory(kind).createFromParcel(parcel);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // The section header's own id is ignored; only its size is used.
        int sectionSize = readSize(parcel, parcel.readInt());
        // The section end is computed after the size is read, so it counts from the first field
        // header.
        int end = parcel.dataPosition() + sectionSize;
        // Field values by id; ints and doubles default to 0 when absent.
        Object[] fields = new Object[16];
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int id = header & 0xFFFF;
            int size = readSize(parcel, header);
            int fieldStart = parcel.dataPosition();
            if (id < fields.length) {
                fields[id] = readField(parcel, id);
            }
            // Jumps past the field by its declared size, so an unread field (a default null in
            // kind 1) or a field that reads short still leaves the position at the next header.
            parcel.setDataPosition(fieldStart + size);
        }
        // Skips any bytes after the last field, leaving the position right after this section for
        // the caller or an enclosing section.
        parcel.setDataPosition(end);
        return build(fields);
    }

    /**
     * The value type for each kind and id must match what the matching writeToParcel wrote, or the
     * parcel read goes wrong.
     */
    private Object readField(Parcel parcel, int id) {
        switch (kind) {
            case 1:
                switch (id) {
                    case 1:
                    case 6:
                        return parcel.readInt();
                    case 2:
                    case 3:
                        return parcel.readString();
                    case 4:
                        return parcel.createByteArray();
                    case 5:
                        return parcel.createTypedArray(Point.CREATOR);
                    case 7:
                        // Each nested value starts with its own section header, which the
                        // recursive createFromParcel reads.
                        return nested(parcel, 2);
                    case 8:
                        return nested(parcel, 9);
                    case 9:
                        return nested(parcel, 10);
                    case 10:
                        return nested(parcel, 12);
                    case 11:
                        return nested(parcel, 11);
                    case 12:
                        return nested(parcel, 7);
                    case 13:
                        return nested(parcel, 3);
                    case 14:
                        return nested(parcel, 4);
                    case 15:
                        return nested(parcel, 5);
                    default:
                        return null;
                }
            case 3:
                // Kind 3, PhoneInfo: field 1 is the int type, and any other id is read as a
                // string.
                return id == 1 ? (Object) parcel.readInt() : parcel.readString();
            case 7:
                return parcel.readDouble();
            case 9:
                return id == 1 ? (Object) parcel.readInt() : parcel.readString();
            case 12:
                // Kind 12 is the only kind whose int field is at id 3; ids 1 and 2 are strings.
                return id == 3 ? (Object) parcel.readInt() : parcel.readString();
            default:
                // Kinds 2, 4, 5, 10 and 11 hold only strings. An unknown kind also reads strings
                // here and then fails in build.
                return parcel.readString();
        }
    }

    private static int intField(Object value) {
        // An absent field gives 0. A field of another type throws ClassCastException.
        return value == null ? 0 : (Integer) value;
    }

    private static double doubleField(Object value) {
        return value == null ? 0.0 : (Double) value;
    }

    private Object build(Object[] f) {
        switch (kind) {
            case 1:
                return new BarcodeResult(intField(f[1]), (String) f[2], (String) f[3], (byte[]) f[4],
                        (Point[]) f[5], intField(f[6]), (CalendarEventInfo) f[7], (CodeLabel) f[8],
                        (StringPair) f[9], (LabeledCount) f[10], (LabelPair) f[11], (LatLng) f[12],
                        (PhoneInfo) f[13], (SmsInfo) f[14], (UrlInfo) f[15]);
            case 2:
                return new CalendarEventInfo((String) f[1], (String) f[2], (String) f[3], (String) f[4]);
            case 3:
                return new PhoneInfo(intField(f[1]), (String) f[2]);
            case 4:
                return new SmsInfo((String) f[1], (String) f[2]);
            case 5:
                return new UrlInfo((String) f[1], (String) f[2]);
            case 7:
                return new LatLng(doubleField(f[1]), doubleField(f[2]));
            case 9:
                return new CodeLabel(intField(f[1]), (String) f[2]);
            case 10:
                return new StringPair((String) f[1], (String) f[2]);
            case 11:
                return new LabelPair((String) f[1], (String) f[2]);
            case 12:
                // The int field at id 3 comes first in the constructor, ahead of the strings at
                // ids 1 and 2.
                return new LabeledCount(intField(f[3]), (String) f[1], (String) f[2]);
            default:
                throw new IllegalStateException("Unknown parcel kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 1:
                return new BarcodeResult[size];
            case 2:
                return new CalendarEventInfo[size];
            case 3:
                return new PhoneInfo[size];
            case 4:
                return new SmsInfo[size];
            case 5:
                return new UrlInfo[size];
            case 7:
                return new LatLng[size];
            case 9:
                return new CodeLabel[size];
            case 10:
                return new StringPair[size];
            case 11:
                return new LabelPair[size];
            case 12:
                return new LabeledCount[size];
            default:
                throw new IllegalStateException("Unknown parcel kind " + kind);
        }
    }
}
