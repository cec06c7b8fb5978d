package com.cylelio.im;

import L.d_2;
import N.h_2;
import U.p_2;
import d0.s_2;

import android.net.Uri;

/**
 * Same Uri-to-temp-file copy as the other Uri lambdas, with the invoke steps written out.
 */
public final class UriLaunchLambda extends h_2 implements p_2 {
   public final MainActivity activity;
   public final Uri uri;
   public final String fileName;

   public UriLaunchLambda(MainActivity activity, Uri uri, String fileName, d_2 completion) {
      super(2, completion);
      this.activity = activity;
      this.uri = uri;
      this.fileName = fileName;
   }

   @Override
   public final Object c(Object scope, Object continuation) {
      s_2 cs = (s_2) scope;
      d_2 cont = (d_2) continuation;
      Object result = this.create(cs, cont);
      return ((UriLaunchLambda) result).invokeSuspend(H.i_2.a);
   }

   @Override
   public final d_2 create(Object value, d_2 completion) {
      return new UriLaunchLambda(this.activity, this.uri, this.fileName, completion);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      // Rethrows a failure carried in $result.
      r0.l_2.y($result);
      Uri u = this.uri;
      V.i_2.d(u, "$u");
      return MainActivity.copyUriToTempFile(this.activity, u, this.fileName);
   }
}
