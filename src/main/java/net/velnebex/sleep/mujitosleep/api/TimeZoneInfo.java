/*
 * Carries one time zone record, filled by Gson from the JSON keys named in the annotations or
 * passed between Android components as a Parcelable. The Parcel constructor and writeToParcel must
 * handle the four fields in the same order, timeZoneName first, because a Parcel holds values by
 * position and not by name.
 */
package net.velnebex.sleep.mujitosleep.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class TimeZoneInfo implements Parcelable {
    @SerializedName("timeZone")
    public String timeZone;

    @SerializedName("timeZoneName")
    public String timeZoneName;

    /**
     * With no annotation, Gson matches this field by its own name under its default naming.
     */
    public String label;

    @SerializedName("regionCode")
    public String[] regionCode;

    public static final Parcelable.Creator<TimeZoneInfo> CREATOR = new Parcelable.Creator<TimeZoneInfo>() {
        public TimeZoneInfo createFromParcel(Parcel in) {
            return new TimeZoneInfo(in);
        }

        public TimeZoneInfo[] newArray(int size) {
            return new TimeZoneInfo[size];
        }
    };

    public TimeZoneInfo(Parcel in) {
        timeZoneName = in.readString();
        timeZone = in.readString();
        label = in.readString();
        // writeStringArray and createStringArray carry a null array through as null.
        regionCode = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.format("{timeZoneName:%s ,timeZone:%s ,label:%s ,regionCode:%s}", timeZoneName, timeZone, label, Arrays.toString
                (regionCode));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timeZoneName);
        dest.writeString(timeZone);
        dest.writeString(label);
        dest.writeStringArray(regionCode);
    }
}
