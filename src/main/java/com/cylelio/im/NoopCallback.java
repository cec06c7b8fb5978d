/*
 * A permission-status callback that only checks that its argument is non-null, shared through a
 * single INSTANCE.
 */
package com.cylelio.im;

import app.permission.PermissionStatus;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoopCallback extends Lambda implements Function1 {
   public static final NoopCallback INSTANCE = new NoopCallback(1);

   @Override
   public final Object invoke(Object p1) {
      // A null status throws here; any real status returns Unit with no other effect.
      Intrinsics.checkNotNullParameter((PermissionStatus)p1, "it");
      return Unit.INSTANCE;
   }

   public NoopCallback(int arity) {
      super(arity);
   }
}
