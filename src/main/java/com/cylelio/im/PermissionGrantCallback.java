/*
 * One step of a sequential permission chain for a WebView media request. A granted status calls
 * requestNextPermission with index + 1 and the same two lists. Any other status denies the whole
 * WebView request. For example, with microphone then camera: index 0 granted moves to index 1, and
 * index 1 refused denies both, even though the microphone was granted.
 */
package com.cylelio.im;

import android.webkit.PermissionRequest;

import java.util.List;

import app.permission.PermissionStatus;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PermissionGrantCallback extends Lambda implements Function1 {
   public final int index;
   public final PermissionRequest request;
   /**
    * The app permission list, passed on unchanged to every step.
    */
   public final List resources;
   public final List granted;
   public final MainActivity activity;

   public PermissionGrantCallback(int index, PermissionRequest request, MainActivity activity, List resources, List granted) {
      super(1);
      this.index = index;
      this.request = request;
      this.resources = resources;
      this.granted = granted;
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object p1) {
      PermissionStatus st = (PermissionStatus)p1;
      Intrinsics.checkNotNullParameter(st, "st");
      if (st.isGranted()) {
         MainActivity.requestNextPermission(this.index + 1, this.request, this.activity, this.resources, this.granted);
      } else {
         // deny refuses every resource of the request, so one refusal ends the chain.
         this.request.deny();
      }

      return Unit.INSTANCE;
   }
}
