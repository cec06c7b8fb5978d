package com.cylelio.im;

import U.p_2;
import V.j_2;

/**
 * Forwards (type, payload) events from any thread to the page as __msEvent calls on the UI thread.
 */
public final class EventDispatcher extends j_2 implements p_2 {
   public final int mode;
   public final MainActivity activity;

   public EventDispatcher(MainActivity activity, int mode) {
      super(2);
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final Object c(Object p1, Object p2) {
      Object unit = H.i_2.a;
      MainActivity activity2;
      // All three modes currently behave the same and post a mode-1 JsDispatchTask.
      switch(this.mode) {
      case 0: {
         String type = (String)p1;
         String payload = (String)p2;
         V.i_2.e(type, "type");
         V.i_2.e(payload, "payload");
         int i = MainActivity.defaultValue;
         activity2 = this.activity;
         activity2.getClass();
         activity2.runOnUiThread(new JsDispatchTask(activity2, type, payload, 1));
         return unit;
      }
      case 1: {
         String type = (String)p1;
         String payload = (String)p2;
         V.i_2.e(type, "type");
         V.i_2.e(payload, "payload");
         int i = MainActivity.defaultValue;
         activity2 = this.activity;
         activity2.getClass();
         activity2.runOnUiThread(new JsDispatchTask(activity2, type, payload, 1));
         return unit;
      }
      default: {
         String type = (String)p1;
         String payload = (String)p2;
         V.i_2.e(type, "type");
         V.i_2.e(payload, "payload");
         int i = MainActivity.defaultValue;
         activity2 = this.activity;
         activity2.getClass();
         activity2.runOnUiThread(new JsDispatchTask(activity2, type, payload, 1));
         return unit;
      }
      }
   }
}
