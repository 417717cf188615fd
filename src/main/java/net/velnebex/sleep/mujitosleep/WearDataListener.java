package net.velnebex.sleep.mujitosleep;

import java.util.Iterator;
import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages;

/**
 * Only changed items at "/updatePresetInfo" affect the UI. Other paths and deletions are ignored.
 */
final class WearDataListener implements com.google.android.gms.wearable.DataApi.DataListener {
    final MainActivity activity;

    WearDataListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDataChanged(com.google.android.gms.wearable.DataEventBuffer dataEventBuffer) {
        // Events are copied into a list before release() is called on the buffer, and only that
        // list is read afterwards.
        List events = com.google.android.gms.common.data.FreezableUtils.freezeIterable(dataEventBuffer);
        dataEventBuffer.release();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            com.google.android.gms.wearable.DataEvent event = (com.google.android.gms.wearable.DataEvent) it.next();
            if (event.getType() == com.google.android.gms.wearable.DataEvent.TYPE_CHANGED) {
                if ("/updatePresetInfo".equals(event.getDataItem().getUri().getPath())) {
                    // The payload is parsed here, but the UI change is posted to the activity's
                    // handler.
                    final SoundSyncMessages.PlaybackStatus playbackStatus = new SoundSyncMessages.PlaybackStatus(com.google.android.gms.wearable.DataMap.fromByteArray(event.getDataItem().getData()));
                    this.activity.handler.post(new PresetUpdateRunnable(this, playbackStatus));
                }
            }
        }
    }
}
