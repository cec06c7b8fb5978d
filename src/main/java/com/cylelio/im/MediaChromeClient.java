/*
 * Handles WebView media permission requests. onPermissionRequest posts a DispatchRunnable holding
 * the activity and the request to the UI thread. handlePermissionRequest, called only through
 * processPermissionRequest, maps audio capture to MICROPHONE and video capture to CAMERA and drops
 * any other resource. If nothing maps, the WebView request is denied at once. Otherwise the app
 * permissions and their matching resource strings go as two lists to requestNextPermission at
 * index 0, and PermissionGrantCallback advances through them one index at a time.
 */
package com.cylelio.im;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.media.DispatchRunnable;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MediaChromeClient extends WebChromeClient {
   final MainActivity activity;

   public MediaChromeClient(MainActivity activity) {
      this.activity = activity;
   }

   public static void processPermissionRequest(MainActivity activity, PermissionRequest request) {
      handlePermissionRequest(activity, request);
   }

   private static final void handlePermissionRequest(MainActivity mainActivity, PermissionRequest request) {
      Intrinsics.checkNotNullParameter(mainActivity, "this$0");
      Intrinsics.checkNotNullParameter(request, "$request");
      // 可能为 null
      String[] requested = request.getResources();
      List<String> resourceList;
      if (requested != null) {
         resourceList = ArraysKt.toList(requested);
      } else {
         resourceList = CollectionsKt.emptyList();
      }

      // Insertion order keeps the key list and the value list aligned index for index, and a
      // resource requested twice collapses into one entry.
      Map<String, app.permission.PermissionRequest> permissions = new LinkedHashMap<>();
      Iterator iterator = resourceList.iterator();

      while(iterator.hasNext()) {
         String res = (String)iterator.next();
         if (Intrinsics.areEqual(res, "android.webkit.resource.AUDIO_CAPTURE")) {
            Intrinsics.checkNotNull(res);
            permissions.put(res, app.permission.PermissionRequest.MICROPHONE);
         } else if (Intrinsics.areEqual(res, "android.webkit.resource.VIDEO_CAPTURE")) {
            Intrinsics.checkNotNull(res);
            permissions.put(res, app.permission.PermissionRequest.CAMERA);
         }
      }

      if (permissions.isEmpty()) {
         // For example, a request that names only other resource types is refused without asking
         // the user anything.
         request.deny();
      } else {
         Set keys = permissions.keySet();
         Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
         List keyList = CollectionsKt.toList(keys);
         Collection values = permissions.values();
         Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
         // The permission list goes in the fourth position and the resource-string list in the
         // fifth, both in the order they were requested.
         MainActivity.requestNextPermission(0, request, mainActivity, CollectionsKt.toList(values), keyList);
      }
   }

   @Override
   public void onPermissionRequest(PermissionRequest request) {
      Intrinsics.checkNotNullParameter(request, "request");
      // The request is handled on the UI thread instead of the thread that delivered this
      // callback.
      this.activity.runOnUiThread(new DispatchRunnable(this.activity, 3, request));
   }
}
