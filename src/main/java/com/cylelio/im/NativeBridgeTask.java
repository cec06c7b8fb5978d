/*
 * A UI-thread task that passes one string unchanged to a NativeBridge action chosen by mode. Mode
 * 0 picks a photo, 1 picks a video and 2 starts recording. Any other value calls
 * openExternalUrlOnUi.
 */
package com.cylelio.im;

public final class NativeBridgeTask implements Runnable {
   public final int mode;
   public final MainActivity activity;
   /**
    * The only data the chosen bridge action receives besides the activity.
    */
   public final String arg;

   public NativeBridgeTask(MainActivity activity, String arg, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.arg = arg;
   }

   @Override
   public final void run() {
      String requestId;
      switch(this.mode) {
      case 0:
         requestId = this.arg;
         MainActivity.NativeBridge.pickPhotoOnUi(activity, requestId);
         return;
      case 1:
         requestId = this.arg;
         MainActivity.NativeBridge.pickVideoOnUi(activity, requestId);
         return;
      case 2:
         requestId = this.arg;
         MainActivity.NativeBridge.startRecordOnUi(activity, requestId);
         return;
      default:
         requestId = this.arg;
         MainActivity.NativeBridge.openExternalUrlOnUi(activity, requestId);
         return;
      }
   }
}
