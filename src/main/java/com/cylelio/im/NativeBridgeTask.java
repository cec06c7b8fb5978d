package com.cylelio.im;

/**
 * Sends one bridge request id to the UI-thread handler chosen by mode; the default mode treats arg
 * as the URL to open.
 */
public final class NativeBridgeTask implements Runnable {
   public final int mode;
   public final MainActivity activity;
   public final String arg;

   public NativeBridgeTask(MainActivity activity, String arg, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.arg = arg;
   }

   @Override
   public final void run() {
      MainActivity activity2;
      String requestId;
      switch(this.mode) {
      case 0:
         activity2 = this.activity;
         requestId = this.arg;
         MainActivity.NativeBridge.pickPhotoOnUi(activity2, requestId);
         return;
      case 1:
         activity2 = this.activity;
         requestId = this.arg;
         MainActivity.NativeBridge.pickVideoOnUi(activity2, requestId);
         return;
      case 2:
         activity2 = this.activity;
         requestId = this.arg;
         MainActivity.NativeBridge.startRecordOnUi(activity2, requestId);
         return;
      default:
         activity2 = this.activity;
         requestId = this.arg;
         MainActivity.NativeBridge.openExternalUrlOnUi(activity2, requestId);
         return;
      }
   }
}
