/*
 * Applies playback commands from a paired wearable. Changed data items at /updatePresetInfo start
 * or stop a preset sound through SoundCommands. Items at /updateCreateInfo start or stop the
 * generated sound through SoundServiceController, with a TimeLineSeed built from sound id, bpm and
 * scale. A heart-rate message restarts the generated sound from a fresh seed set to the measured
 * bpm. The last decoded status and settings are kept in fields, each replaced by the next matching
 * item.
 */
package net.velnebex.sleep.mujitosleep;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.WearMessages.WearMessage;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlayState;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackSettings;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackStatus;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed;

public class WearDataListenerService extends WearableListenerService {
    private PlaybackStatus presetInfo = new PlaybackStatus();
    private PlaybackSettings createInfo = new PlaybackSettings();

    @Override
    public final void onDataChanged(DataEventBuffer dataEvents) {
        // Frozen copies outlive the buffer, so the buffer can be released before the loop reads
        // them.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);

        dataEvents.release();

        for (DataEvent event : events) {

            // Only changed items are handled; other event types are skipped.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                if ("/updatePresetInfo".equals(event.getDataItem().getUri().getPath())) {
                    DataMap data = DataMap.fromByteArray(event.getDataItem().getData());

                    presetInfo = new PlaybackStatus(data);

                    if (presetInfo.playState == PlayState.STOPPED) {
                        SoundCommands.stopSoundNotify(getApplicationContext(), true);
                    } else {
                        // playTime is in milliseconds and integer division cuts it to whole
                        // minutes: 1,800,000 gives 30, 90,000 gives 1.
                        SoundCommands.startSound(getApplicationContext(), presetInfo.soundId, (int) (presetInfo.playTime / 1000 / 60));
                    }

                } else if ("/updateCreateInfo".equals(event.getDataItem().getUri().getPath())) {
                    DataMap data = DataMap.fromByteArray(event.getDataItem().getData());

                    createInfo = new PlaybackSettings(data);

                    if (createInfo.playState == PlayState.STOPPED) {
                        SoundServiceController.stopSoundService(getApplicationContext());
                    } else {
                        TimeLineSeed seed = new TimeLineSeed(createInfo.soundId, createInfo.bpm, createInfo.scale);
                        // Same millisecond-to-minute conversion as the preset path.
                        SoundServiceController.restartSoundService(getApplicationContext(), seed, (int) (createInfo.playTime / 1000 / 60));
                    }
                }
            }// end of if data canged
        }//end of events for each
    }


    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        if (WearMessage.isWearPath(messageEvent.getPath())) {
            switch (WearMessage.fromPath(messageEvent.getPath())) {
                case HeartRateMeasurement:
                    byte[] data = messageEvent.getData();

                    // A message without a payload is ignored.
                    if (data != null) {
                        DataMap dataMap = DataMap.fromByteArray(data);

                        int heartRate = dataMap.getInt("bpm");

                        TimeLineSeed timeLineSeed = new TimeLineSeed();
                        timeLineSeed.updateBPM(heartRate);
                        // This restart always uses a 30-minute play time.
                        SoundServiceController.restartSoundService(getApplicationContext(), timeLineSeed, 30);
                    }
                    break;
            }
        }
    }

}
