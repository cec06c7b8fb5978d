package com.cylelio.im;

import java.io.File;

import U.l_2;
import V.j_2;

/**
 * Handles the camera result: a saved, non-empty file is sent on in a coroutine; anything else
 * counts as a cancel.
 */
public final class CaptureResultCallback extends j_2 implements l_2 {
   public final File $file;
   public final MainActivity activity;
   public final String $callbackId;
   public final int $quality;
   public final String $extension;

   public CaptureResultCallback(File file, MainActivity activity, String callbackId, int quality, String extension) {
      super(1);
      this.$file = file;
      this.activity = activity;
      this.$callbackId = callbackId;
      this.$quality = quality;
      this.$extension = extension;
   }

   @Override
   public final Object g(Object p1) {
      boolean ok = ((Boolean)p1).booleanValue();
      File target = this.$file;
      MainActivity activity = this.activity;
      // Checks the length as well, because a success flag with an empty file still means nothing
      // was captured.
      if (ok && target.length() > 0L) {
         d0.v_2.j(activity.coroutineScope, null, new SendCapturedPhoto(activity, this.$callbackId, this.$quality, this.$extension, target, null), 3);
      } else {
         target.delete();
         // A cancel is reported as ok with canceled set, not as an error.
         MainActivity.postResultToWeb(this.$callbackId, activity, "{\"ok\":true,\"canceled\":true}");
      }

      return H.i_2.a;
   }
}
