/*
 * Receives heart-rate readings measured on the Wear device. For each changed data item on the
 * /updateHeartRateInfo path, it reads the "bpm" integer and posts a StartPlayTask on the create
 * screen's handler. That task opens the play screen with the value, as ProgressTask does after an
 * on-phone measurement.
 */
package net.velnebex.sleep.mujitosleep;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

/**
 * WearからのDataMapの受容を行います。
 *
 */
final class HeartRateDataListener implements DataApi.DataListener {

    final CreateActivity activity;

    HeartRateDataListener(CreateActivity activity) {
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
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                if ("/updateHeartRateInfo".equals(event.getDataItem().getUri().getPath())) {
                    DataMap dataMap = DataMap.fromByteArray(event.getDataItem().getData());

                    // A missing key reads as 0, and the value is passed on without the range check
                    // that ProgressTask applies.
                    final int bpm = dataMap.getInt("bpm");

                    // Posting moves the activity switch onto the handler's thread; the listener
                    // itself only decodes.
                    activity.handler.post(new StartPlayTask(this, bpm));
                }
            }
        }
    }
}
