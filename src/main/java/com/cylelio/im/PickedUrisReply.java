/*
 * Callback for a multi-item picker that reports to the web page, under the stored callback id, how
 * many Uris came back and the first of them.
 */
package com.cylelio.im;

import android.net.Uri;

import java.util.List;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PickedUrisReply extends Lambda implements Function1 {
    public final String callbackId;
    public final MainActivity activity;

    @Override
    public final Object invoke(Object obj) {
        List uris = (List) obj;
        Intrinsics.checkNotNullParameter(uris, "uris");
        // Only the first Uri is sent. An empty list gives {"count":0,"first":""}, and picks a, b,
        // c give {"count":3,"first":"a"}.
        Uri first = (Uri) (uris.isEmpty() ? null : uris.get(0));
        String string = first != null ? first.toString() : null;
        if (string == null) {
            string = "";
        }
        MainActivity.postResultToWeb(this.callbackId, this.activity, "{\"count\":" + uris.size() + ",\"first\":" + JSONObject.quote(string) + "}");
        return Unit.INSTANCE;
    }

    public PickedUrisReply(MainActivity mainActivity, String callbackId) {
        super(1);
        this.activity = mainActivity;
        this.callbackId = callbackId;
    }
}
