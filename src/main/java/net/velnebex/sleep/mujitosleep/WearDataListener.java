package net.velnebex.sleep.mujitosleep;

import java.util.Iterator;
import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages;

/**
 * Only changed items at "/updatePresetInfo" affect the UI. Other paths and deletions are ignored.
 */
final class WearDataListener implements com.google.android.gms.wearable.a.b {
    final MainActivity activity;

    WearDataListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void a(com.google.android.gms.wearable.d dataEventBuffer) {
        // Events are copied into a list before b_() is called on the buffer, and only that list is
        // read afterwards.
        List events = com.google.android.gms.common.data.e.a(dataEventBuffer);
        dataEventBuffer.b_();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            com.google.android.gms.wearable.b event = (com.google.android.gms.wearable.b) it.next();
            if (event.c() == 2) {
                new StringBuilder("DataItem deleted: ").append(event.b().b());
            } else if (event.c() == 1) {
                new StringBuilder("DataItem changed: ").append(event.b().b());
                if ("/updatePresetInfo".equals(event.b().b().getPath())) {
                    // The payload is parsed here, but the UI change is posted to the activity's
                    // handler.
                    final SoundSyncMessages.PlaybackStatus playbackStatus = new SoundSyncMessages.PlaybackStatus(com.google.android.gms.wearable.g.a(event.b().c()));
                    this.activity.handler.post(new PresetUpdateRunnable(this, playbackStatus));
                }
            }
        }
    }
}
