package net.velnebex.sleep.mujitosleep;

import java.util.List;

/**
 * WearからのDataMapの受容を行います。
 *
 */
final class HeartRateDataListener implements com.google.android.gms.wearable.DataApi.DataListener {

    final CreateActivity activity;

    HeartRateDataListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChanged(com.google.android.gms.wearable.DataEventBuffer dataEvents) {

        // Events are copied into a list before dataEvents.release() is called. The loop reads
        // only from this list.
        final List<com.google.android.gms.wearable.DataEvent> events = com.google.android.gms.common.data.FreezableUtils.freezeIterable(dataEvents);
        dataEvents.release();
        com.google.android.gms.wearable.DataEvent event;
        for (int index = 0; index < events.size(); index ++) {
            event = events.get(index);
            if (event.getType() == com.google.android.gms.wearable.DataEvent.TYPE_CHANGED) {
                // Only the /updateHeartRateInfo path leads to playback. Other paths do nothing
                // further.
                if ("/updateHeartRateInfo".equals(event.getDataItem().getUri().getPath())) {
                    com.google.android.gms.wearable.DataMap dataMap = com.google.android.gms.wearable.DataMap.fromByteArray(event.getDataItem().getData());

                    final int bpm = dataMap.getInt("bpm");

                    // Playback starts through activity.handler. Each matching event posts its own
                    // StartPlayTask.
                    activity.handler.post(new StartPlayTask(this, bpm));
                }
            }
        }
    }
}
