/*
 * Handles the permission result for starting audio recording and always replies to the page under
 * requestId. When permission is refused, the reply carries the status name. When it is granted, a
 * temp .wav file is created in the cache and a WavRecorder is started on it. The recorder, the
 * file and the start time are then stored on the activity, and ok is posted. Setup failures delete
 * the new file and report the exception message, falling back to a fixed text when the message is
 * null.
 */
package com.cylelio.im;

import java.io.File;

import org.json.JSONObject;

import app.audio.WavRecorder;
import app.permission.PermissionStatus;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AudioStartCallback extends Lambda implements Function1 {
   public final MainActivity activity;
   public final String requestId;

   public AudioStartCallback(MainActivity activity, String requestId) {
      super(1);
      this.activity = activity;
      this.requestId = requestId;
   }

   @Override
   public final Object invoke(Object p1) {
      PermissionStatus st = (PermissionStatus)p1;
      Intrinsics.checkNotNullParameter(st, "st");
      if (!st.isGranted()) {
         // The status enum name lets the page tell apart the kinds of refusal.
         MainActivity.postResultToWeb(requestId, this.activity, "{\"ok\":false,\"reason\":\"perm\",\"status\":\"" + st.name() + "\"}");
      } else {
         File f = null;
         try {
            File cacheDir = this.activity.getCacheDir();
            f = File.createTempFile("aud_", ".wav", cacheDir);
            WavRecorder recorder = new WavRecorder();
            Intrinsics.checkNotNull(f);
            recorder.startRecording(f);
            // These fields change only after startRecording returns, so a failed start leaves the
            // activity's previous values untouched.
            this.activity.audioRecorder = recorder;
            this.activity.recordingFile = f;
            this.activity.recordStartMillis = System.currentTimeMillis();
            MainActivity.postResultToWeb(requestId, this.activity, "{\"ok\":true}");
         } catch (Exception e) {
            // Deletes the file this start created; a recording the activity holds stays.
            if (f != null) {
               f.delete();
            }

            String message = e.getMessage();
            if (message == null) {
               message = "录音启动失败";
            }

            // JSONObject.quote escapes quotes and newlines in the message, so the reply stays
            // valid JSON.
            MainActivity.postResultToWeb(requestId, this.activity, "{\"ok\":false,\"message\":" + JSONObject.quote(message) + "}");
         }
      }

      return Unit.INSTANCE;
   }
}
