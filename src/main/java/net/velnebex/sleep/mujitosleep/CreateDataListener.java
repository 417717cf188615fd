/*
 * Turns Wear data events on the /updateCreateInfo path into PlaybackSettings and hands each one to
 * the play screen's handler as a PlaybackStateUpdater. The screen change therefore runs on that
 * handler's thread instead of the listener's. The listener keeps the CreatePlayActivity it was
 * built with, and each posted updater receives this listener along with the settings.
 */
package net.velnebex.sleep.mujitosleep;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages;

/**
 * Wearからの作成情報の更新時に発生するイベントのリスナです。
 * Wearから来たメッセージをもとに画面の修正を発生させます。
 */
final class CreateDataListener implements DataApi.DataListener {
    final CreatePlayActivity activity;

    CreateDataListener(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        // Events are copied into a list before dataEvents.release() is called. The loop reads
        // only from this list.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        dataEvents.release();
        DataEvent event;
        for (int index = 0; index < events.size(); index ++) {
            event = events.get(index);
            // Deleted items and items on other paths are skipped. Each matching changed event
            // posts its own update, so two in one buffer post two tasks in order.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                if ("/updateCreateInfo".equals(event.getDataItem().getUri().getPath())) {
                    DataMap dataMap = DataMap.fromByteArray(event.getDataItem().getData());

                    final SoundSyncMessages.PlaybackSettings settings = new SoundSyncMessages.PlaybackSettings(dataMap);

                    activity.handler.post(new PlaybackStateUpdater(this, settings));
                }
            }
        }
    }
}
