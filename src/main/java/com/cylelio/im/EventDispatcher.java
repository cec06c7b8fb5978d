/*
 * A two-argument callback that takes an event type and a JSON payload, both required to be
 * non-null, and queues a JsDispatchTask in mode 1 on the UI thread. That task calls
 * window.__msEvent in the page. All three mode branches do the same thing, so the mode value
 * changes nothing in behaviour.
 */
package com.cylelio.im;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EventDispatcher extends Lambda implements Function2 {
   public final int mode;
   public final MainActivity activity;

   public EventDispatcher(MainActivity activity, int mode) {
      super(2);
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Object unit = Unit.INSTANCE;
      switch(this.mode) {
      case 0: {
         String type = (String)p1;
         String payload = (String)p2;
         Intrinsics.checkNotNullParameter(type, "type");
         Intrinsics.checkNotNullParameter(payload, "payload");
         // runOnUiThread runs the task immediately when already on the UI thread; otherwise it
         // queues the task there.
         activity.runOnUiThread(new JsDispatchTask(activity, type, payload, 1));
         return unit;
      }
      // Same as mode 0.
      case 1: {
         String type = (String)p1;
         String payload = (String)p2;
         Intrinsics.checkNotNullParameter(type, "type");
         Intrinsics.checkNotNullParameter(payload, "payload");
         activity.runOnUiThread(new JsDispatchTask(activity, type, payload, 1));
         return unit;
      }
      // Same as mode 0.
      default: {
         String type = (String)p1;
         String payload = (String)p2;
         Intrinsics.checkNotNullParameter(type, "type");
         Intrinsics.checkNotNullParameter(payload, "payload");
         activity.runOnUiThread(new JsDispatchTask(activity, type, payload, 1));
         return unit;
      }
      }
   }
}
