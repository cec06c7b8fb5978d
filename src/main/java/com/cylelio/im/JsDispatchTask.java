/*
 * A UI-thread task that delivers strings either to the page or to NativeBridge. Mode 0 resolves a
 * page request through window.__msResolve(id, json), and mode 1 fires window.__msEvent(type,
 * json). Mode 2 and any other mode hand key, activity and payload to the two NativeBridge request
 * handlers. The two constructors differ only in argument order. Each page call is guarded with &&,
 * so a page that has not defined the function silently ignores it.
 */
package com.cylelio.im;

import android.webkit.WebView;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class JsDispatchTask implements Runnable {
    public final int mode;

    public final MainActivity activity;

    /**
     * The request id in mode 0 and the event type in mode 1; it is JSON-quoted before going into
     * the script.
     */
    public final String key;

    /**
     * Inserted verbatim as a JavaScript expression, so it must already be valid JSON text.
     */
    public final String payload;

    public JsDispatchTask(MainActivity activity, String key, String payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
        this.payload = payload;
    }

    public JsDispatchTask(String key, MainActivity activity, String payload, int mode) {
        this.mode = mode;
        this.key = key;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        String key = this.key;
        String payload = this.payload;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(key, "$requestId");
                Intrinsics.checkNotNullParameter(payload, "$json");
                WebView view = activity.webView;
                // webView is set later in the activity's lifecycle; reading it before then throws
                // UninitializedPropertyAccessException.
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }

                // For example, key r1 and payload {"ok":true} give window.__msResolve &&
                // window.__msResolve("r1", {"ok":true}).
                String script = "window.__msResolve && window.__msResolve(" + JSONObject.quote(key) + ", " + payload + ")";
                // A null callback discards whatever the script returns.
                view.evaluateJavascript(script, null);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(key, "$type");
                Intrinsics.checkNotNullParameter(payload, "$payloadJson");
                WebView view = activity.webView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }

                String script = "window.__msEvent && window.__msEvent(" + JSONObject.quote(key) + ", " + payload + ")";
                view.evaluateJavascript(script, null);
                return;
            }
            case 2:
                MainActivity.NativeBridge.runRequestOnUi(key, activity, payload);
                return;
            default:
                MainActivity.NativeBridge.runPayloadRequestOnUi(key, activity, payload);
                return;
        }
    }
}
