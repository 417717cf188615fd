/*
 * Holds a sound's numeric id and name, and builds the full sound list from a string-array
 * resource. It can also be passed between components as a Parcelable. The Parcel constructor reads
 * the int then the string, in the order writeToParcel writes them.
 */
package net.velnebex.sleep.mujitosleep.appshare;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SoundInfo implements Parcelable {

    public int soundId;
    public String soundName;

    /**
     * Package-private so SoundInfoCreator can build instances.
     */
    SoundInfo(Parcel source) {
        soundId = source.readInt();
        soundName = source.readString();
    }

    /**
     * Only loadSounds uses this; it fills in the fields itself.
     */
    private SoundInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(soundId);
        dest.writeString(soundName);
    }

    public static final Creator<SoundInfo> CREATOR = new SoundInfoCreator();

    /**
     * Each id is the entry's index in the array, so three entries give ids 0, 1 and 2. An empty
     * array gives an empty list.
     */
    public static List<SoundInfo> loadSounds(Context context) {
        String[] soundAssets = context.getResources().getStringArray(ResourceIds.StringIds
                .sound_assets);

        List<SoundInfo> sounds = new ArrayList<>();
        for (int i = 0; i < soundAssets.length; i++) {
            SoundInfo soundInfo = new SoundInfo();
            soundInfo.soundId = i;
            soundInfo.soundName = soundAssets[i];
            sounds.add(soundInfo);
        }
        return sounds;
    }
}
