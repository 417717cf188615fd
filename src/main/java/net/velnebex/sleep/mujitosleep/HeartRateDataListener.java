package net.velnebex.sleep.mujitosleep;

import java.util.List;

/**
 * WearからのDataMapの受容を行います。
 *
 */
final class HeartRateDataListener implements com.google.android.gms.wearable.a.b {

    final CreateActivity activity;

    HeartRateDataListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.google.android.gms.wearable.d dataEvents) {

        // Events are copied into a list before dataEvents.b_() is called. The loop reads only from
        // this list.
        final List<com.google.android.gms.wearable.b> events = com.google.android.gms.common.data.e.a(dataEvents);
        dataEvents.b_();
        com.google.android.gms.wearable.b event;
        for (int index = 0; index < events.size(); index ++) {
            event = events.get(index);
            if (event.c() == 2) {
                new StringBuilder("DataItem deleted: ").append(event.b().b());
            } else if (event.c() == 1) {
                new StringBuilder("DataItem changed: ").append(event.b().b());
                // Only the /updateHeartRateInfo path leads to playback. Other paths do nothing
                // further.
                if ("/updateHeartRateInfo".equals(event.b().b().getPath())) {
                    com.google.android.gms.wearable.g dataMap = com.google.android.gms.wearable.g.a(event.b().c());

                    new StringBuilder("DataItem changed: ").append(dataMap.toString());
                    final int bpm = dataMap.b("bpm");

                    // Playback starts through activity.handler. Each matching event posts its own
                    // StartPlayTask.
                    activity.handler.post(new StartPlayTask(this, bpm));
                }
            }
        }
    }
}
