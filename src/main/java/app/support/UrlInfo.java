/*
 * A URL and its title, parceled as string fields 1 and 2 of one section. CREATOR comes from ParcelCreatorFactory with 5.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class UrlInfo extends ParcelableBase {
    public static final Parcelable.Creator<UrlInfo> CREATOR = new ParcelCreatorFactory(5);
    public final String title;
    public final String url;

    public UrlInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginSection(dest, 20293);
        ParcelWriter.writeString(dest, 1, title);
        ParcelWriter.writeString(dest, 2, url);
        ParcelWriter.endSection(dest, start);
    }
}
