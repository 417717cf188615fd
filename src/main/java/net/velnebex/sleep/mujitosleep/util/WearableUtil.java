/*
 * Wraps a GoogleApiClient bound to the Wearable API and uses it to push playback messages and one
 * data item to connected watch nodes. connect() builds and connects the client only on API 18 or
 * later, and its callbacks flip the volatile mConnected flag. Each send method queues a task on a
 * single-thread executor. The task polls mConnected every 100 ms, then gets the connected node ids
 * from getNodes() and sends one message per node, blocking on each result. updateDataItem instead
 * puts a data item straight from the caller's thread and keeps only the latest pending result.
 */
package net.velnebex.sleep.mujitosleep.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlayState;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackSettings;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackStatus;
import net.velnebex.sleep.mujitosleep.appshare.WearMessages;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends playback messages and data items to connected wearable nodes.
 */
public class WearableUtil {

    private static final String TAG = WearableUtil.class.getSimpleName();

    /**
     * Null until connect() runs on API 18 or later. The send and listener methods check it and
     * skip their work while it is null, so on older releases nothing is sent.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Written by the connection callbacks and read by the pool thread's wait loops, so volatile is
     * needed to make each change visible across those threads. A task queued before onConnected
     * waits until this turns true.
     */
    volatile boolean mConnected = false;

    private Context mContext;

    private ExecutorService mThreadPool;

    public WearableUtil(Context context) {
        mContext = context;
        // With a single thread, queued sends run in call order. A task spinning in its wait loop
        // holds up every task queued behind it.
        mThreadPool = Executors.newFixedThreadPool(1);
    }

    /**
     * Returns before the connection completes. mConnected only becomes true later, when
     * onConnected fires.
     */
    public void connect(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mContext);

            // Register the Wearable API
            builder.addApi(Wearable.API);

            builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    mConnected = true;
                }

                @Override
                public void onConnectionSuspended(int i) {
                    // After a suspension, send tasks that start wait in their loop until
                    // onConnected sets the flag again.
                    mConnected = false;
                }
            });

            // Build the client
            mGoogleApiClient = builder.build();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnects only a client that is currently connected. This method leaves mConnected
     * unchanged.
     */
    public void dissConnect(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * Registers the listener on the shared client. If this is called before connect() has built
     * the client, the listener is dropped, not queued.
     */
    public void addDataListener(DataApi.DataListener dataListener){

        if(mGoogleApiClient != null){
            Wearable.DataApi.addListener(mGoogleApiClient, dataListener);
        }
    }

    public void addMessageListener(){

    }

    public void removeDataListener(DataApi.DataListener dataListener){

        if(mGoogleApiClient != null){
            Wearable.DataApi.removeListener(mGoogleApiClient, dataListener);
        }
    }


    /**
     * The payload is a DataMap built from an empty Bundle, so only the message path carries
     * meaning. Interrupting the pool thread during the wait ends the task without sending
     * anything.
     */
    public void sendMessageToActivityToBackground() {
        if (mGoogleApiClient != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    while (!mConnected) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // getNodes() blocks, which is why it runs here on the pool thread and not on
                    // the caller's. If no node is connected, nothing is sent. Each send awaits its
                    // result before moving on, so nodes are messaged one after another.
                    for (String node : getNodes()) {
                        Bundle bundle = new Bundle();
                        DataMap config = DataMap.fromBundle(bundle);
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                WearMessages.PhoneMessage.AppToBackground.toPath(),
                                config.toByteArray()).await();
                    }
                }
            });
        }
    }

    public void sendMessageToActivityForeground() {
        if (mGoogleApiClient != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    while(!mConnected){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    for (String node : getNodes()) {
                        Bundle bundle = new Bundle();
                        DataMap config = DataMap.fromBundle(bundle);
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                WearMessages.PhoneMessage.AppForeground.toPath(),
                                config.toByteArray()).await();
                    }
                }
            });
        }
    }

    /**
     * Sends null as the data, unlike the other messages, which send a serialized empty or filled
     * DataMap.
     */
    public void sendMessageToStartCreateActivity() {
        if (mGoogleApiClient != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    while(!mConnected){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    for (String node : getNodes()) {
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                WearMessages.PhoneMessage.CreateStart.toPath(), null
                                ).await();
                    }
                }
            });
        }
    }

    /**
     * settings is captured and read on the pool thread only when the task runs. Changes the caller
     * makes to the object after this call can therefore show up in what is sent.
     */
    public void sendMessageToStartCreatePlayActivity(final PlaybackSettings settings) {
        if (mGoogleApiClient != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    while(!mConnected){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    for (String node : getNodes()) {
                        Bundle bundle = new Bundle();

                        bundle.putInt("SOUND_ID_KEY", settings.soundId);
                        bundle.putInt("BPM_KEY", settings.bpm);
                        bundle.putString("SCALE_KEY", settings.scale);
                        bundle.putLong("STOP_PLAYBACK_TIME_KEY", settings.stopPlaybackTime);
                        bundle.putLong("PLAY_TIME_KEY", settings.playTime);
                        // name() sends the enum constant's name as a string, so renaming a
                        // constant changes the value the receiver sees. A null playState throws
                        // inside the task and ends it.
                        bundle.putString("PLAY_STATE_KEY", settings.playState.name());
                        DataMap config = DataMap.fromBundle(bundle);

                        // PLAYING selects the CreatePlayStart path. Any other PlayState value goes
                        // to CreatePlayStop with the same payload.
                        if (settings.playState == PlayState.PLAYING) {
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                    WearMessages.PhoneMessage.CreatePlayStart.toPath(),
                                    config.toByteArray()).await();
                        }else{
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                    WearMessages.PhoneMessage.CreatePlayStop.toPath(),
                                    config.toByteArray()).await();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as the settings variant, but without the BPM and scale fields. PLAYING maps to
     * PresetStart and any other state maps to PresetStop.
     */
    public void sendMessageToStartPresetPlayActivity(final PlaybackStatus status) {
        if (mGoogleApiClient != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    while(!mConnected){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    for (String node : getNodes()) {
                        Bundle bundle = new Bundle();

                        bundle.putInt("SOUND_ID_KEY", status.soundId);
                        bundle.putLong("STOP_PLAYBACK_TIME_KEY", status.stopPlaybackTime);
                        bundle.putLong("PLAY_TIME_KEY", status.playTime);
                        bundle.putString("PLAY_STATE_KEY", status.playState.name());
                        DataMap config = DataMap.fromBundle(bundle);
                        if (status.playState == PlayState.PLAYING) {
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                    WearMessages.PhoneMessage.PresetStart.toPath(),
                                    config.toByteArray()).await();
                        }else{
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                    WearMessages.PhoneMessage.PresetStop.toPath(),
                                    config.toByteArray()).await();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the SoundStatus path with an empty DataMap payload to each connected node.
     */
    public void sendMessageStatusToWear() {
        if (mGoogleApiClient != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    while(!mConnected){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    for (String node : getNodes()) {
                        Bundle bundle = new Bundle();
                        DataMap config = DataMap.fromBundle(bundle);
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                WearMessages.PhoneMessage.SoundStatus.toPath(),
                                config.toByteArray()).await();
                    }
                }
            });
        }
    }

    /**
     * Waits on getConnectedNodes with await(), so it blocks until the node list arrives. It is
     * only called from the pool tasks. The HashSet drops duplicate ids, and its iteration order,
     * which sets the send order, is unspecified.
     */
    final Collection<String> getNodes() {
        HashSet<String> results = new HashSet<String>();
        NodeApi.GetConnectedNodesResult nodes =
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

        // If the result has no node list, an empty set is returned and the caller's loop sends
        // nothing.
        if (nodes.getNodes() != null)
            for (Node node : nodes.getNodes()) {
                results.add(node.getId());
            }

        return results;
    }

    /**
     * Holds the most recent put so that the next updateDataItem call can cancel it.
     */
    private PendingResult<DataApi.DataItemResult> mPendingResult = null;

    /**
     * Runs on the caller's thread and does not wait for mConnected. putDataItem returns a
     * PendingResult without blocking, and nothing here awaits it. It writes the same four fields
     * as the preset message, under the path "/updatePresetInfo".
     */
    public void updateDataItem(final PlaybackStatus status) {
        if(mGoogleApiClient != null) {
            // Any earlier pending put is passed to cancel() before the new request is made. Only
            // the latest pending result is kept.
            if (mPendingResult != null) {
                mPendingResult.cancel();
            }
            PutDataMapRequest dataMap = PutDataMapRequest.create("/updatePresetInfo");
            dataMap.getDataMap().putInt("SOUND_ID_KEY", status.soundId);
            dataMap.getDataMap().putLong("STOP_PLAYBACK_TIME_KEY", status.stopPlaybackTime);
            dataMap.getDataMap().putLong("PLAY_TIME_KEY", status.playTime);
            dataMap.getDataMap().putString("PLAY_STATE_KEY", status.playState.name());

            // Converts the map into a request for that path. Each update puts data under the same
            // path, so the item's contents are replaced with the latest status.
            PutDataRequest request = dataMap.asPutDataRequest();

            mPendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, request);

        }
    }
}
