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

public final class MediaChromeClient extends WebChromeClient {
   final MainActivity this$0;

   public MediaChromeClient(MainActivity activity) {
      this.this$0 = activity;
   }

   /**
    * Entry point that the UI-thread runnable uses to reach the private handler.
    */
   public static void processPermissionRequest(MainActivity activity, PermissionRequest request) {
      handlePermissionRequest(activity, request);
   }

   /**
    * Maps WebView resource ids to app permissions; anything other than audio or video capture is
    * ignored.
    */
   private static final void handlePermissionRequest(MainActivity mainActivity, PermissionRequest request) {
      V.i_2.e(mainActivity, "this$0");
      V.i_2.e(request, "$request");
      int i = MainActivity.defaultValue;
      // 可能为 null
      String[] requested = request.getResources();
      List<String> resourceList;
      if (requested != null) {
         resourceList = I.i_2.I(requested);
      } else {
         resourceList = I.s_2.a;
      }

      // A LinkedHashMap keeps request order and merges duplicate resources into one entry.
      Map<String, app.permission.PermissionRequest> permissions = new LinkedHashMap<>();
      Iterator iterator = resourceList.iterator();

      while(iterator.hasNext()) {
         String res = (String)iterator.next();
         if (V.i_2.a(res, "android.webkit.resource.AUDIO_CAPTURE")) {
            V.i_2.b(res);
            permissions.put(res, app.permission.PermissionRequest.MICROPHONE);
         } else if (V.i_2.a(res, "android.webkit.resource.VIDEO_CAPTURE")) {
            V.i_2.b(res);
            permissions.put(res, app.permission.PermissionRequest.CAMERA);
         }
      }

      // A request with no supported resource is denied at once.
      if (permissions.isEmpty()) {
         request.deny();
      } else {
         Set keys = permissions.keySet();
         V.i_2.d(keys, "<get-keys>(...)");
         List keyList = I.j_2.V(keys);
         Collection values = permissions.values();
         V.i_2.d(values, "<get-values>(...)");
         // Keys and values are copied from the same map, so position i in both lists refers to the
         // same resource.
         MainActivity.requestNextPermission(0, request, mainActivity, I.j_2.V(values), keyList);
      }
   }

   @Override
   public void onPermissionRequest(PermissionRequest request) {
      V.i_2.e(request, "request");
      // WebView may call this off the main thread; permission handling is moved to the UI thread.
      this.this$0.runOnUiThread(new DispatchRunnable(this.this$0, 3, request));
   }
}
