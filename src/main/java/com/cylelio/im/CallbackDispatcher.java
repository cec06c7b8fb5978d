/*
 * Routes activity-result callbacks and the window-insets callback for the activity. Modes 0 and 1
 * turn a picked Uri into a list for pendingPhotoRequest. Mode 2 passes a Uri to
 * pendingVideoRequest, and modes 3 and 4 pass a Boolean to the photo or video capture callback.
 * Any other mode treats target as a PermissionRequester and sends one status to all of its
 * waiters. Each branch clears its pending field before invoking, so a reply runs at most once per
 * registration, and the callback may register a new request. The insets path converts pixel insets
 * to density-independent values and pushes them to the page.
 */
package com.cylelio.im;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.permission.PermissionRequest;
import app.permission.PermissionRequester;
import app.permission.PermissionStatus;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackDispatcher implements ActivityResultCallback, OnApplyWindowInsetsListener {
   public final int mode;
   /**
    * A MainActivity for modes 0 to 4 and for onApplyWindowInsets, and a PermissionRequester for
    * any other mode.
    */
   public final Object target;

   public CallbackDispatcher(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   public void onActivityResult(Object value) {
      switch(this.mode) {
      case 0: {
         Uri uri = (Uri)value;
         MainActivity activity = (MainActivity)this.target;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         PickedUrisReply cb = activity.pendingPhotoRequest;
         // Cleared before the call, so a later result with no new registration finds null and is
         // dropped.
         activity.pendingPhotoRequest = null;
         if (cb != null) {
            List uris;
            // A null Uri means nothing was picked, so the reply gets an empty list rather than
            // null.
            if (uri != null) {
               uris = CollectionsKt.listOf(uri);
            } else {
               uris = CollectionsKt.emptyList();
            }

            cb.invoke(uris);
         }

         return;
      }
      // Same handling as mode 0; both modes feed pendingPhotoRequest.
      case 1: {
         Uri uri = (Uri)value;
         MainActivity activity = (MainActivity)this.target;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         PickedUrisReply cb = activity.pendingPhotoRequest;
         activity.pendingPhotoRequest = null;
         if (cb != null) {
            List uris;
            if (uri != null) {
               uris = CollectionsKt.listOf(uri);
            } else {
               uris = CollectionsKt.emptyList();
            }

            cb.invoke(uris);
         }

         return;
      }
      case 2: {
         Uri uri = (Uri)value;
         MainActivity activity = (MainActivity)this.target;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         PickedUriReply cb = activity.pendingVideoRequest;
         activity.pendingVideoRequest = null;
         if (cb != null) {
            // The Uri is passed as is, so this reply must handle null when nothing was picked.
            cb.invoke(uri);
         }

         return;
      }
      case 3: {
         Boolean granted = (Boolean)value;
         MainActivity activity = (MainActivity)this.target;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         CaptureResultCallback cb = activity.photoCaptureCallback;
         activity.photoCaptureCallback = null;
         if (cb != null) {
            // CaptureResultCallback treats this Boolean as the success flag of the capture.
            cb.invoke(granted);
         }

         return;
      }
      case 4: {
         Boolean granted = (Boolean)value;
         MainActivity activity = (MainActivity)this.target;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         RecordResultHandler cb = activity.videoCaptureCallback;
         activity.videoCaptureCallback = null;
         if (cb != null) {
            cb.invoke(granted);
         }

         return;
      }
      default: {
         Map result = (Map)value;
         PermissionRequester preq = (PermissionRequester)this.target;
         Intrinsics.checkNotNullParameter(preq, "this$0");
         // The map's contents are ignored; the status is recomputed from the pending request
         // instead.
         Intrinsics.checkNotNullParameter(result, "<anonymous parameter 0>");
         PermissionRequest pending = preq.currentRequest;
         preq.currentRequest = null;
         ArrayList waiters = preq.pendingCallbacks;
         // Copies, then clears, so waiters added by a callback during the loop land in the emptied
         // list for the next result instead of disturbing this iteration.
         Iterable snapshot = CollectionsKt.toList(waiters);
         waiters.clear();
         Iterator iterator = snapshot.iterator();
         PermissionStatus st;
         if (pending != null) {
            st = preq.checkStatus(pending);
         } else {
            // With no recorded request, every waiter receives NEED_ASK.
            st = PermissionStatus.NEED_ASK;
         }

         while(iterator.hasNext()) {
            Object next = iterator.next();
            ((Function1) next).invoke(st);
         }

         return;
      }
      }
   }

   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      MainActivity activity = (MainActivity)this.target;
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
      Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      Intrinsics.checkNotNullExpressionValue(bars, "getInsets(...)");
      Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
      Intrinsics.checkNotNullExpressionValue(ime, "getInsets(...)");
      float d = activity.getResources().getDisplayMetrics().density;
      // Pixels divided by density, then truncated; for example, 72 px at density 2.75 gives 26.18,
      // which becomes 26.
      activity.safeTop = (int)((float)bars.top / d);
      activity.safeBottom = (int)((float)bars.bottom / d);
      // Takes the larger of the keyboard and navigation bar bottoms, so the value never drops
      // below the bar; for example, ime 0 and bars 126 px at density 3 give 42.
      activity.safeIme = (int)((float)Math.max(ime.bottom, bars.bottom) / d);
      // UiTask mode 0 writes these three values into the page's CSS variables.
      activity.runOnUiThread(new UiTask(activity, 0));
      // The insets are returned unchanged, so they are not consumed here.
      return insets;
   }
}
