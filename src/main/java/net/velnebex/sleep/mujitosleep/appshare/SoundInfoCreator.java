package net.velnebex.sleep.mujitosleep.appshare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped creator backing SoundInfo.CREATOR. It reads fields in the order SoundInfo.writeToParcel
 * writes them.
 */
final class SoundInfoCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel source) {
        return new SoundInfo(source, (byte) 0);
    }

    public Object[] newArray(int size) {
        return new SoundInfo[size];
    }
}
