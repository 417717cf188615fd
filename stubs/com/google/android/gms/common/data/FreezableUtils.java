/*
 * Stand-in for Google Play services, for runs without the device service and watch: the items of
 * this stand-in never change, so freezing is copying them into a list.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {

    private FreezableUtils() {
    }

    public static <E> ArrayList<E> freezeIterable(Iterable<E> iterable) {
        ArrayList<E> list = new ArrayList<E>();
        for (E item : iterable) {
            list.add(item);
        }
        return list;
    }
}
