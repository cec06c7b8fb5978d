/*
 * A coroutine body that copies the content at uri into a temp file through
 * MainActivity.copyUriToTempFile, using fileName, and returns the helper's result. invoke creates
 * a new instance with the given continuation through create and runs its body at once. The body
 * has no suspension point, so the whole copy runs on the dispatcher of the launching scope.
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

public final class UriLaunchLambda extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity activity;
   public final Uri uri;
   public final String fileName;

   public UriLaunchLambda(MainActivity activity, Uri uri, String fileName, Continuation completion) {
      super(2, completion);
      this.activity = activity;
      this.uri = uri;
      this.fileName = fileName;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      CoroutineScope cs = (CoroutineScope) scope;
      Continuation cont = (Continuation) continuation;
      Object result = this.create(cs, cont);
      return ((UriLaunchLambda) result).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new UriLaunchLambda(this.activity, this.uri, this.fileName, completion);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      ResultKt.throwOnFailure($result);
      Uri u = this.uri;
      // A null uri throws here, naming $u, before any copying starts.
      Intrinsics.checkNotNullExpressionValue(u, "$u");
      // The activity is passed along to the copy helper.
      return MainActivity.copyUriToTempFile(this.activity, u, this.fileName);
   }
}
