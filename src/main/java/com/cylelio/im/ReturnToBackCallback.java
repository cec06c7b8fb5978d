package com.cylelio.im;

import android.webkit.ValueCallback;

/**
 * Receives the page's answer to a back press; anything other than the literal "true" sends the
 * task to the background.
 */
public final class ReturnToBackCallback implements ValueCallback {
   public final MainActivity activity;

   public ReturnToBackCallback(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceiveValue(Object value) {
      String result = (String)value;
      V.i_2.e(this.activity, "this$0");
      // evaluateJavascript gives the result as JSON text, so a handled back press comes back as
      // "true".
      if (!V.i_2.a(result, "true")) {
         this.activity.moveTaskToBack(true);
      }

   }
}
