/*
 * Handles the camera permission result for a photo capture. When permission is refused, the page
 * is told the status name under callbackId. When it is granted, a temp JPEG is created in the
 * cache and exposed as a content Uri through the app's FileProvider authority. A
 * CaptureResultCallback carrying the file and chat target is stored on the activity, and then the
 * capture launcher is started with that Uri. CallbackDispatcher mode 3 later takes and clears that
 * stored callback. Setup errors are reported with the exception message, or a fixed fallback when
 * the message is null.
 */
package com.cylelio.im;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONObject;

import app.permission.PermissionStatus;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CameraLaunchCallback extends Lambda implements Function1 {
   public final MainActivity activity;
   public final String callbackId;
   public final int chatType;
   public final String chatId;

   public CameraLaunchCallback(MainActivity activity, String callbackId, int chatType, String chatId) {
      super(1);
      this.activity = activity;
      this.callbackId = callbackId;
      this.chatType = chatType;
      this.chatId = chatId;
   }

   @Override
   public final Object invoke(Object p1) {
      PermissionStatus st = (PermissionStatus)p1;
      Intrinsics.checkNotNullParameter(st, "st");
      String callbackId = this.callbackId;
      MainActivity activity = this.activity;
      if (!st.isGranted()) {
         MainActivity.postResultToWeb(callbackId, activity, "{\"ok\":false,\"reason\":\"perm\",\"status\":\"" + st.name() + "\"}");
      } else {
         try {
            File cacheDir = this.activity.getCacheDir();
            File f = File.createTempFile("cap_", ".jpg", cacheDir);
            // getUriForFile throws IllegalArgumentException if the file lies outside the
            // provider's configured paths; that case lands in the catch below.
            Uri uri = FileProvider.getUriForFile(this.activity, "com.cylelio.im.fileprovider", f);
            MainActivity owner = this.activity;
            // Stored before launch, so the result delivery finds the callback waiting.
            owner.photoCaptureCallback = new CaptureResultCallback(f, owner, this.callbackId, this.chatType, this.chatId);
            ActivityResultLauncher<Uri> launcher = owner.captureImageLauncher;
            Intrinsics.checkNotNull(uri);
            launcher.launch(uri);
         } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
               message = "启动相机失败";
            }

            // The message is quoted so the reply stays valid JSON whatever text it holds.
            MainActivity.postResultToWeb(callbackId, activity, "{\"ok\":false,\"message\":" + JSONObject.quote(message) + "}");
         }
      }
      return Unit.INSTANCE;
   }
}
