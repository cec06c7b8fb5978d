/*
 * A coroutine body that copies the content at uri into a temp file by calling
 * MainActivity.copyUriToTempFile with fileName, returning its result. invoke creates a new
 * instance with the supplied continuation and runs it immediately.
 */
package com.cylelio.im;

import android.net.Uri;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class UriSaveLambda extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity activity;
   public final Uri uri;
   public final String fileName;

   public UriSaveLambda(MainActivity activity, Uri uri, String fileName, Continuation completion) {
      super(2, completion);
      this.activity = activity;
      this.uri = uri;
      this.fileName = fileName;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((UriSaveLambda)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new UriSaveLambda(this.activity, this.uri, this.fileName, completion);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      // With no suspension point in the body, this checks only the starting value.
      ResultKt.throwOnFailure($result);
      Uri u = this.uri;
      // A null uri fails here, before any file is touched.
      Intrinsics.checkNotNullExpressionValue(u, "$u");
      return MainActivity.copyUriToTempFile(this.activity, u, this.fileName);
   }
}
