package net.velnebex.sleep.mujitosleep;

import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.WearData;

/**
 * Wearからの作成情報の更新時に発生するイベントのリスナです。
 * Wearから来たメッセージをもとに画面の修正を発生させます。
 */
final class CreateDataListener implements com.google.android.gms.wearable.a.b {
    final CreatePlayActivity activity;

    CreateDataListener(CreatePlayActivity activity) {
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
                // Only the /updateCreateInfo path changes the screen. Other paths do nothing
                // further.
                if ("/updateCreateInfo".equals(event.b().b().getPath())) {
                    com.google.android.gms.wearable.g dataMap = com.google.android.gms.wearable.g.a(event.b().c());

                    new StringBuilder("DataItem changed: ").append(dataMap.toString());
                    // The settings are built from the data map here and handed to activity.handler
                    // inside a PlaybackStateUpdater.
                    final WearData.PlaybackSettings settings = new WearData.PlaybackSettings(dataMap);

                    activity.handler.post(new PlaybackStateUpdater(this, settings));
                }
            }
        }
    }
}
