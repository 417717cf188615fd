package net.velnebex.sleep.mujitosleep.appshare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator backing SoundInfo.CREATOR. It reads fields in the order SoundInfo.writeToParcel writes
 * them.
 */
final class SoundInfoCreator implements Parcelable.Creator<SoundInfo> {
    public SoundInfo createFromParcel(Parcel source) {
        return new SoundInfo(source);
    }

    public SoundInfo[] newArray(int size) {
        return new SoundInfo[size];
    }
}
