package com.cylelio.im;

import L.d_2;
import N.h_2;
import U.p_2;
import d0.s_2;

/**
 * Coroutine body that hands a data URL to the bridge's gallery image save and returns its result
 * unchanged.
 */
public final class SaveImageLambda extends h_2 implements p_2 {
   public final MainActivity.NativeBridge bridge;
   public final String dataUrl;

   public SaveImageLambda(MainActivity.NativeBridge bridge, String dataUrl, d_2 completion) {
      super(2, completion);
      this.bridge = bridge;
      this.dataUrl = dataUrl;
   }

   @Override
   public final Object c(Object p1, Object p2) {
      return ((SaveImageLambda)this.create((s_2)p1, (d_2)p2)).invokeSuspend(H.i_2.a);
   }

   @Override
   public final d_2 create(Object value, d_2 completion) {
      return new SaveImageLambda(this.bridge, this.dataUrl, completion);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      // Rethrows a failure carried in $result before calling the bridge.
      r0.l_2.y($result);
      return this.bridge.saveImageToGallery(this.dataUrl);
   }
}
