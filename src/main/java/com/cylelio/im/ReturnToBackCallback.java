/*
 * Receives a page script's result and sends the activity's task to the background unless that
 * result is exactly the text true.
 */
package com.cylelio.im;

import android.webkit.ValueCallback;
import kotlin.jvm.internal.Intrinsics;

public final class ReturnToBackCallback implements ValueCallback {
   public final MainActivity activity;

   public ReturnToBackCallback(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceiveValue(Object value) {
      String result = (String)value;
      Intrinsics.checkNotNullParameter(this.activity, "this$0");
      // evaluateJavascript delivers JSON text, so only a boolean true matches. Null, false, or the
      // string "true" (which arrives with quotes) all move the app back.
      if (!Intrinsics.areEqual(result, "true")) {
         this.activity.moveTaskToBack(true);
      }

   }
}
