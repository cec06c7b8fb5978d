/*
 * A coroutine body that calls the bridge's saveVideoToGallery with the stored data URL and returns
 * its result as the coroutine's value. Each invoke creates a new instance bound to the given
 * continuation and runs it immediately.
 */
package com.cylelio.im;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveVideoLambda extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity.NativeBridge bridge;
   public final String dataUrl;

   public SaveVideoLambda(MainActivity.NativeBridge bridge, String dataUrl, Continuation completion) {
      super(2, completion);
      this.bridge = bridge;
      this.dataUrl = dataUrl;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((SaveVideoLambda)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new SaveVideoLambda(this.bridge, this.dataUrl, completion);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      // With no suspension point inside, this checks only the starting resume value.
      ResultKt.throwOnFailure($result);
      // Runs on whatever dispatcher the launching scope supplies.
      return this.bridge.saveVideoToGallery(this.dataUrl);
   }
}
