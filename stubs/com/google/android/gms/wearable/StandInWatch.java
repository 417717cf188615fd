/*
 * Stand-in for Google Play services, for runs without the device service and watch: the one
 * process-wide wearable layer. It keeps the connected nodes (none until a run or test adds one
 * for the watch), the messages sent to each node, and the data listeners added per client. A put
 * data item goes at once, on the putting thread, to every added listener as a changed DataEvent.
 * All state is guarded by one lock, since messages are sent from worker threads.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInWatch {

    private static final int SUCCESS = 0;
    /** Answered for a message to a node that is not connected. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private static final Object LOCK = new Object();
    private static final Set<String> sNodes = new LinkedHashSet<String>();
    private static final Map<String, List<MessageEvent>> sMessages =
            new HashMap<String, List<MessageEvent>>();
    private static final Map<GoogleApiClient, List<DataApi.DataListener>> sListeners =
            new HashMap<GoogleApiClient, List<DataApi.DataListener>>();

    private StandInWatch() {
    }

    /** Connects a node with this id, standing in for the watch. */
    public static void addNode(String nodeId) {
        synchronized (LOCK) {
            sNodes.add(nodeId);
        }
    }

    /** Disconnects the node; the messages kept for it stay readable. */
    public static void removeNode(String nodeId) {
        synchronized (LOCK) {
            sNodes.remove(nodeId);
        }
    }

    /** A copy of the messages sent to the node, oldest first. */
    public static List<MessageEvent> messagesFor(String nodeId) {
        synchronized (LOCK) {
            List<MessageEvent> messages = sMessages.get(nodeId);
            return messages == null ? new ArrayList<MessageEvent>()
                    : new ArrayList<MessageEvent>(messages);
        }
    }

    /** Drops every node, kept message and data listener. */
    public static void clear() {
        synchronized (LOCK) {
            sNodes.clear();
            sMessages.clear();
            sListeners.clear();
        }
    }

    static final class Data implements DataApi {

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            synchronized (LOCK) {
                List<DataListener> listeners = sListeners.get(client);
                if (listeners == null) {
                    listeners = new ArrayList<DataListener>();
                    sListeners.put(client, listeners);
                }
                listeners.add(listener);
            }
            return new Done<Status>(new Status(SUCCESS));
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client,
                DataListener listener) {
            synchronized (LOCK) {
                List<DataListener> listeners = sListeners.get(client);
                if (listeners != null) {
                    listeners.remove(listener);
                    if (listeners.isEmpty()) {
                        sListeners.remove(client);
                    }
                }
            }
            return new Done<Status>(new Status(SUCCESS));
        }

        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client,
                PutDataRequest request) {
            List<DataListener> listeners = new ArrayList<DataListener>();
            synchronized (LOCK) {
                for (List<DataListener> added : sListeners.values()) {
                    listeners.addAll(added);
                }
            }
            // Listeners are called outside the lock, each with a buffer of its own to release.
            DataEvent event = new ChangedEvent(new Item(request.path, request.data));
            for (DataListener listener : listeners) {
                listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
            }
            return new Done<DataItemResult>(new PutResult(new Status(SUCCESS)));
        }
    }

    static final class Messages implements MessageApi {

        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                String path, byte[] data) {
            synchronized (LOCK) {
                if (!sNodes.contains(nodeId)) {
                    return new Done<SendMessageResult>(
                            new SendResult(new Status(TARGET_NODE_NOT_CONNECTED)));
                }
                List<MessageEvent> messages = sMessages.get(nodeId);
                if (messages == null) {
                    messages = new ArrayList<MessageEvent>();
                    sMessages.put(nodeId, messages);
                }
                messages.add(new Message(path, data));
            }
            return new Done<SendMessageResult>(new SendResult(new Status(SUCCESS)));
        }
    }

    static final class Nodes implements NodeApi {

        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            List<Node> nodes = new ArrayList<Node>();
            synchronized (LOCK) {
                for (String nodeId : sNodes) {
                    nodes.add(new ConnectedNode(nodeId));
                }
            }
            return new Done<GetConnectedNodesResult>(new NodesResult(new Status(SUCCESS), nodes));
        }
    }

    /** A result that is ready when made; cancel() has nothing left to stop. */
    private static final class Done<R extends Result> implements PendingResult<R> {
        private final R mResult;

        Done(R result) {
            mResult = result;
        }

        @Override
        public R await() {
            return mResult;
        }

        @Override
        public void cancel() {
        }
    }

    private static final class PutResult implements DataApi.DataItemResult {
        private final Status mStatus;

        PutResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    private static final class SendResult implements MessageApi.SendMessageResult {
        private final Status mStatus;

        SendResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    private static final class NodesResult implements NodeApi.GetConnectedNodesResult {
        private final Status mStatus;
        private final List<Node> mNodes;

        NodesResult(Status status, List<Node> nodes) {
            mStatus = status;
            mNodes = nodes;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public List<Node> getNodes() {
            return mNodes;
        }
    }

    private static final class ConnectedNode implements Node {
        private final String mId;

        ConnectedNode(String id) {
            mId = id;
        }

        @Override
        public String getId() {
            return mId;
        }
    }

    private static final class Message implements MessageEvent {
        private final String mPath;
        private final byte[] mData;

        Message(String path, byte[] data) {
            mPath = path;
            mData = data;
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public byte[] getData() {
            return mData;
        }
    }

    /** Its Uri is wear://local/ + path: the putting node is not tracked. */
    private static final class Item implements DataItem {
        private final String mPath;
        private final byte[] mData;

        Item(String path, byte[] data) {
            mPath = path;
            mData = data;
        }

        @Override
        public Uri getUri() {
            return new Uri.Builder().scheme("wear").authority("local").path(mPath).build();
        }

        @Override
        public byte[] getData() {
            return mData;
        }
    }

    private static final class ChangedEvent implements DataEvent {
        private final DataItem mItem;

        ChangedEvent(DataItem item) {
            mItem = item;
        }

        @Override
        public int getType() {
            return TYPE_CHANGED;
        }

        @Override
        public DataItem getDataItem() {
            return mItem;
        }
    }
}
