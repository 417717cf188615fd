/*
 * Stand-in for Google Play services, for runs without the device service and watch: a map of int,
 * long and String values (a String may be null), in the order put, with a byte form that reads
 * back to the same map.
 */
package com.google.android.gms.wearable;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataMap {

    private static final byte TYPE_INT = 'I';
    private static final byte TYPE_LONG = 'J';
    private static final byte TYPE_STRING = 'S';
    private static final byte TYPE_NULL = 'N';

    private final Map<String, Object> mMap = new LinkedHashMap<String, Object>();

    public DataMap() {
    }

    /** Takes every entry of the bundle; each must be an int, a long or a String. */
    public static DataMap fromBundle(Bundle bundle) {
        DataMap dataMap = new DataMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null && !(value instanceof Integer) && !(value instanceof Long)
                    && !(value instanceof String)) {
                throw new IllegalArgumentException("Unsupported value for key " + key + ": "
                        + value.getClass().getName());
            }
            dataMap.mMap.put(key, value);
        }
        return dataMap;
    }

    /** Reads the bytes written by toByteArray. */
    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String key = in.readUTF();
                byte type = in.readByte();
                Object value;
                if (type == TYPE_INT) {
                    value = in.readInt();
                } else if (type == TYPE_LONG) {
                    value = in.readLong();
                } else if (type == TYPE_STRING) {
                    value = in.readUTF();
                } else if (type == TYPE_NULL) {
                    value = null;
                } else {
                    throw new IllegalArgumentException("Not a DataMap: value type " + type);
                }
                dataMap.mMap.put(key, value);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
        return dataMap;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else {
                bundle.putString(entry.getKey(), (String) value);
            }
        }
        return bundle;
    }

    /** Entry count, then per entry: key, a type byte and the value. */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(mMap.size());
            for (Map.Entry<String, Object> entry : mMap.entrySet()) {
                out.writeUTF(entry.getKey());
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) value);
                } else if (value instanceof Long) {
                    out.writeByte(TYPE_LONG);
                    out.writeLong((Long) value);
                } else if (value instanceof String) {
                    out.writeByte(TYPE_STRING);
                    out.writeUTF((String) value);
                } else {
                    out.writeByte(TYPE_NULL);
                }
            }
            out.flush();
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The int at key, or 0 when there is none. */
    public int getInt(String key) {
        Object value = mMap.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
