/*
 * Receives the success flag for a photo taken into a temp file. A true flag with a non-empty file
 * launches SendCapturedPhoto on the activity's coroutine scope with the chat type, chat id and
 * file. Otherwise the file is deleted and the page is told the capture was canceled.
 */
package com.cylelio.im;

import java.io.File;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class CaptureResultCallback extends Lambda implements Function1 {
   public final File file;
   public final MainActivity activity;
   public final String callbackId;
   public final int chatType;
   public final String chatId;

   public CaptureResultCallback(File file, MainActivity activity, String callbackId, int chatType, String chatId) {
      super(1);
      this.file = file;
      this.activity = activity;
      this.callbackId = callbackId;
      this.chatType = chatType;
      this.chatId = chatId;
   }

   @Override
   public final Object invoke(Object p1) {
      boolean ok = ((Boolean)p1).booleanValue();
      File target = this.file;
      MainActivity activity = this.activity;
      // The length check also catches a true flag where nothing was written; a zero-byte file
      // counts as canceled.
      if (ok && target.length() > 0L) {
         // EmptyCoroutineContext keeps the scope's own context, and DEFAULT schedules the
         // coroutine at once. The file is left on disk for SendCapturedPhoto.
         BuildersKt.launch(activity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendCapturedPhoto(activity, this.callbackId, this.chatType, this.chatId, target, null));
      } else {
         target.delete();
         // A cancel is reported with ok true, so the page sees it as a normal outcome rather than
         // an error.
         MainActivity.postResultToWeb(this.callbackId, activity, "{\"ok\":true,\"canceled\":true}");
      }

      return Unit.INSTANCE;
   }
}
