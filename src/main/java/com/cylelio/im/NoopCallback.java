package com.cylelio.im;

import app.permission.PermissionStatus;
import U.l_2;
import V.j_2;

/**
 * Shared permission callback that ignores the status it receives.
 */
public final class NoopCallback extends j_2 implements l_2 {
   public static final NoopCallback INSTANCE = new NoopCallback(1);

   @Override
   public final Object g(Object p1) {
      V.i_2.e((PermissionStatus)p1, "it");
      return H.i_2.a;
   }

   /**
    * Arity 1: takes a single PermissionStatus.
    */
   public NoopCallback(int arity) {
      super(arity);
   }
}
