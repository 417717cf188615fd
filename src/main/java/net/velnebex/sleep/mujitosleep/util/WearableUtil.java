package net.velnebex.sleep.mujitosleep.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.q;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends playback messages and data items to connected wearable nodes.
 */
public class WearableUtil {

    private static final String TAG = WearableUtil.class.getSimpleName();

    GoogleApiClient mGoogleApiClient;
    boolean mConnected = false;

    private Context mContext;

    private ExecutorService mThreadPool;

    public WearableUtil(Context context) {
        mContext = context;
        // A single worker thread runs the send tasks one at a time, in the order they were queued.
        // A task still waiting for a connection holds up every task queued after it.
        mThreadPool = Executors.newFixedThreadPool(1);
    }

    public void connect(){
        // On API levels below 18 nothing is built, so mGoogleApiClient stays null and every send,
        // listener and data-item method below does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mContext);

            // Register the Wearable API and its scopes
            Api api = Wearable.API;
            // The Wearable API is registered with null options.
            builder.c.put(api, null);
            List scopes = api.c;
            int size = scopes.size();
            // Each scope the Wearable API declares is added to the builder's scope set.
            for (int i = 0; i < size; i++) {
                builder.a.add(((Scope) scopes.get(i)).b);
            }

            // mConnected is the only signal the send tasks wait on. A suspension clears it, so
            // tasks queued afterwards wait until onConnected runs again.
            builder.h.add(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    mConnected = true;
                }

                @Override
                public void onConnectionSuspended(int i) {
                    mConnected = false;
                }
            });

            // Build the client, reusing a lifecycle-managed one when a client id is set
            q.b(!builder.c.isEmpty(), "must call addApi() to add at least one API");
            GoogleApiClient client;
            // A non-negative builder.e is treated as a client id tied to builder.d. A negative id
            // skips that path, and the client gets id -1.
            if (builder.e >= 0) {
                com.google.android.gms.common.api.q lifecycleFragment =
                        com.google.android.gms.common.api.q.a(builder.d);
                int clientId = builder.e;
                com.google.android.gms.common.api.q.a managedClient;
                // An existing client is reused only when the fragment is attached to an activity
                // and already holds an entry for this id. Otherwise a new one is built from the
                // application context.
                if (lifecycleFragment.getActivity() != null
                        && (managedClient = lifecycleFragment.a(clientId)) != null) {
                    client = managedClient.a_4;
                } else {
                    client = null;
                }
                if (client == null) {
                    client = new com.google.android.gms.common.api.j(builder.b.getApplicationContext(), builder.g,
                            builder.a(), builder.c, builder.h, builder.i, builder.e);
                }
                GoogleApiClient.OnConnectionFailedListener failedListener = builder.f;
                q.a(client, "GoogleApiClient instance cannot be null");
                // The put below expects clientId not to be a key in a_4 yet. The message names the
                // case where it already is.
                q.a(lifecycleFragment.a_4.indexOfKey(clientId) < 0,
                        "Already managing a GoogleApiClient with id " + clientId);
                lifecycleFragment.a_4.put(clientId,
                        new com.google.android.gms.common.api.q.b(client, failedListener, (byte) 0));
                // The loader is started only while the fragment has an activity.
                if (lifecycleFragment.getActivity() != null) {
                    lifecycleFragment.getLoaderManager().initLoader(clientId, null, lifecycleFragment);
                }
            } else {
                // Unlike the managed path, this passes builder.b itself, not its application
                // context.
                client = new com.google.android.gms.common.api.j(builder.b, builder.g, builder.a(), builder.c,
                        builder.h, builder.i, -1);
            }
            mGoogleApiClient = client;
            mGoogleApiClient.b();
        }
    }

    public void dissConnect(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Runs only on API 18+ and only when a client was built.
            if(mGoogleApiClient != null && mGoogleApiClient.d()){
                mGoogleApiClient.c();
            }
        }
    }

    public void addDataListener(DataApi.DataListener dataListener){

        // Without a client, the listener is silently not registered. Callers on API levels below
        // 18 get no data events.
        if(mGoogleApiClient != null){
            Wearable.DataApi.a(mGoogleApiClient, dataListener);
        }
    }

    public void addMessageListener(){

    }

    public void removeDataListener(DataApi.DataListener dataListener){

        if(mGoogleApiClient != null){
            Wearable.DataApi.b(mGoogleApiClient, dataListener);
        }
    }


    public void sendMessageToActivityToBackground() {
        if (mGoogleApiClient != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Checks every 100 ms until onConnected has run. If no connection is ever
                    // made, this task and all later tasks wait for good. An interrupt ends the
                    // task without sending anything.
                    while (!mConnected) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    for (String node : getNodes()) {
                        Bundle bundle = new Bundle();
                        // The payload is an empty DataMap. Only the message path tells the
                        // receiver what happened.
                        bundle.toString();
                        DataMap config = DataMap.fromBundle(bundle);
                        new StringBuilder("send message:").append(config.toString());
                        MessageApi.SendMessageResult result =
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                        WearMessages.PhoneMessage.AppToBackground.getPath(),
                                        config.b()).a();

                        if (!result.a().b()) {
                            new StringBuilder("ERROR: failed to send Message: ").append(result.a());
                        }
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
                        bundle.toString();
                        DataMap config = DataMap.fromBundle(bundle);
                        new StringBuilder("send message:").append(config.toString());
                        MessageApi.SendMessageResult result =
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                        WearMessages.PhoneMessage.AppForeground.getPath(),
                                config.b()).a();

                        if (!result.a().b()) {
                            new StringBuilder("ERROR: failed to send Message: ").append(result.a());
                        }
                    }
                }
            });
        }
    }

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
                        MessageApi.SendMessageResult result =
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                        WearMessages.PhoneMessage.CreateStart.getPath(), null
                                ).a();

                        if (!result.a().b()) {
                            new StringBuilder("ERROR: failed to send Message: ").append(result.a());
                        }
                    }
                }
            });
        }
    }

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

                        // settings and settings.playState must be non-null. Otherwise the task
                        // throws on the worker thread and no node is sent anything. The keys match
                        // those written by sendMessageToStartPresetPlayActivity and
                        // updateDataItem.
                        bundle.putInt("SOUND_ID_KEY", settings.soundId);
                        bundle.putInt("BPM_KEY", settings.bpm);
                        bundle.putString("SCALE_KEY", settings.scale);
                        bundle.putLong("STOP_PLAYBACK_TIME_KEY", settings.stopPlaybackTime);
                        bundle.putLong("PLAY_TIME_KEY", settings.playTime);
                        bundle.putString("PLAY_STATE_KEY", settings.playState.name());
                        bundle.toString();
                        DataMap config = DataMap.fromBundle(bundle);

                        MessageApi.SendMessageResult result = null;
                        // Only PLAYING selects the start path. Every other state sends the same
                        // payload on the stop path.
                        if (settings.playState == PlayState.PLAYING) {

                            new StringBuilder("send message:").append(config.toString());
                            result =
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                    WearMessages.PhoneMessage.CreatePlayStart.getPath(),
                                    config.b()).a();
                        }else{
                            result =
                                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                            WearMessages.PhoneMessage.CreatePlayStop.getPath(),
                                            config.b()).a();
                        }

                        if (!result.a().b()) {
                            new StringBuilder("ERROR: failed to send Message: ").append(result.a());
                        }
                    }
                }
            });
        }
    }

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

                        // status and status.playState must be non-null. This payload has no BPM or
                        // scale entries, unlike the create-play one.
                        bundle.putInt("SOUND_ID_KEY", status.soundId);
                        bundle.putLong("STOP_PLAYBACK_TIME_KEY", status.stopPlaybackTime);
                        bundle.putLong("PLAY_TIME_KEY", status.playTime);
                        bundle.putString("PLAY_STATE_KEY", status.playState.name());
                        bundle.toString();
                        DataMap config = DataMap.fromBundle(bundle);
                        MessageApi.SendMessageResult result = null;
                        // Only PLAYING selects the preset start path. Every other state goes to
                        // the preset stop path.
                        if (status.playState == PlayState.PLAYING) {

                            new StringBuilder("send message:").append(config.toString());
                            result =
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                    WearMessages.PhoneMessage.PresetStart.getPath(),
                                    config.b()).a();
                        }else{
                            result =
                                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                            WearMessages.PhoneMessage.PresetStop.getPath(),
                                            config.b()).a();
                        }

                        if (!result.a().b()) {
                            new StringBuilder("ERROR: failed to send Message: ").append(result.a());
                        }
                    }
                }
            });
        }
    }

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
                        bundle.toString();
                        DataMap config = DataMap.fromBundle(bundle);
                        new StringBuilder("send message:").append(config.toString());
                        MessageApi.SendMessageResult result =
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node,
                                        WearMessages.PhoneMessage.SoundStatus.getPath(),
                                        config.b()).a();

                        if (!result.a().b()) {
                            new StringBuilder("ERROR: failed to send Message: ").append(result.a());
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the ids of the connected nodes, with duplicates removed by the set. When the node
     * list is null or empty, the set is empty and the callers' loops send nothing.
     */
    final Collection<String> getNodes() {
        HashSet<String> results = new HashSet<String>();
        NodeApi.GetConnectedNodesResult nodes =
                Wearable.NodeApi.a(mGoogleApiClient).a();

        new StringBuilder("noeds size:").append(nodes.b()).append(" status:").append(nodes.a());
        // A null node list is treated as no connected nodes.
        if (nodes.b() != null)
            for (Node node : nodes.b()) {
                results.add(node.a());
            }

        return results;
    }

    private PendingResult<DataApi.DataItemResult> mPendingResult = null;

    public void updateDataItem(final PlaybackStatus status) {
        if(mGoogleApiClient != null) {
            // Any earlier pending put is passed to b() before the new request is made. Only the
            // latest pending result is kept.
            if (mPendingResult != null) {
                mPendingResult.b();
            }
            // Every update writes to the single path "/updatePresetInfo", and the keys below match
            // the preset message payload.
            PutDataRequest request = PutDataRequest.a("/updatePresetInfo");
            PutDataMapRequest dataMap = new PutDataMapRequest(request);
            dataMap.a.putInt("SOUND_ID_KEY", status.soundId);
            dataMap.a.putLong("STOP_PLAYBACK_TIME_KEY", status.stopPlaybackTime);
            dataMap.a.putLong("PLAY_TIME_KEY", status.playTime);
            dataMap.a.putString("PLAY_STATE_KEY", status.playState.name());

            new StringBuilder("updatePresetInfo:").append(dataMap.a);
            request = dataMap.a();

            // Unlike the message methods, this put is neither queued on the worker thread nor
            // gated on mConnected.
            mPendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, request);

        }
    }
}
