/*
 * Wearable data listener for MainActivity. For each changed data item whose path is
 * "/updatePresetInfo", it decodes a PlaybackStatus from the item's DataMap bytes and posts a
 * PresetUpdateRunnable to the activity's handler. Deleted items and other paths are ignored.
 */
package net.velnebex.sleep.mujitosleep;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages;

final class WearDataListener implements DataApi.DataListener {
    final MainActivity activity;

    WearDataListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDataChanged(DataEventBuffer dataEventBuffer) {
        // Events are copied into a list before release() is called on the buffer, and only that
        // list is read afterwards.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEventBuffer);
        dataEventBuffer.release();
        for (DataEvent event : events) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // Only the URI path is compared, so an item with this path from any node is
                // handled.
                if ("/updatePresetInfo".equals(event.getDataItem().getUri().getPath())) {
                    final SoundSyncMessages.PlaybackStatus playbackStatus = new SoundSyncMessages.PlaybackStatus(DataMap.fromByteArray(event.getDataItem().getData()));
                    // The view changes run later on the handler's thread, in the posted runnable,
                    // not inside this callback.
                    this.activity.handler.post(new PresetUpdateRunnable(this, playbackStatus));
                }
            }
        }
    }
}
