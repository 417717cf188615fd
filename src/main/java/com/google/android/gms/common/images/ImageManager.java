/*
 * Holds state only: two static fields shared by all instances, plus a per-instance Android
 * context, handler, executor and three untyped maps.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {

   /**
    * Static and final, so every instance shares this one object and it is never reassigned.
    */
   static final Object a = new Object();
   /**
    * Static but not final, so all instances share it and it can be replaced; the raw type leaves
    * element types unchecked.
    */
   static HashSet b = new HashSet();
   Context c;
   Handler d;
   ExecutorService e;
   b f;
   com.google.android.gms.internal.d g;
   Map h;
   Map i;
   Map j;


}
