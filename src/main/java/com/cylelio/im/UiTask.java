/*
 * A UI-thread task chosen by mode. Mode 0 writes the activity's safeTop, safeBottom and safeIme
 * values as the CSS properties --safe-top, --safe-bottom and --safe-ime on the page's root
 * element. Modes 1 and 2 both queue a DispatchRunnable with the shared UnitSupplier on the H5
 * updater's executor. Any other mode opens the app settings through NativeBridge.
 */
package com.cylelio.im;

import android.webkit.WebView;

import app.media.DispatchRunnable;
import app.media.H5UpdateState;
import app.media.UnitSupplier;
import kotlin.jvm.internal.Intrinsics;

public final class UiTask implements Runnable {
   public final int mode;
   public final MainActivity activity;

   public UiTask(MainActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Read for every mode but used only by modes 1 and 2.
      UnitSupplier callback = UnitSupplier.INSTANCE;
      switch(this.mode) {
      case 0: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         // For example, safeTop 26, safeBottom 42 and safeIme 42 set --safe-top to 26px and both
         // --safe-bottom and --safe-ime to 42px.
         String script = "(function(){var s=document.documentElement.style;s.setProperty('--safe-top','" + activity.safeTop + "px');s.setProperty('--safe-bottom','" + activity.safeBottom + "px');s.setProperty('--safe-ime','" + activity.safeIme + "px');})()";
         WebView view = activity.webView;
         if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
         } else {
            view.evaluateJavascript(script, null);
            return;
         }
      }
      case 1: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         H5UpdateState updateStore = activity.h5Updater;
         // When there is no updater, the task does nothing.
         if (updateStore != null) {
            updateStore.executor.execute(new DispatchRunnable(updateStore, 0, callback));
         }

         return;
      }
      // Same as mode 1.
      case 2: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         H5UpdateState updateStore = activity.h5Updater;
         if (updateStore != null) {
            updateStore.executor.execute(new DispatchRunnable(updateStore, 0, callback));
         }

         return;
      }
      default:
         MainActivity.NativeBridge.openAppSettingsOnUi(activity);
         return;
      }
   }
}
