/*
 * Callback for a single-item picker that posts the chosen Uri to the web page as {"uri":...} under
 * the stored callback id.
 */
package com.cylelio.im;

import android.net.Uri;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PickedUriReply extends Lambda implements Function1 {
    public final String callbackId;
    public final MainActivity activity;

    @Override
    public final Object invoke(Object obj) {
        Uri u = (Uri) obj;
        // A null Uri is sent as an empty string rather than JSON null, so the page sees
        // {"uri":""}; JSONObject.quote escapes the text into a JSON string literal.
        String string = u != null ? u.toString() : null;
        if (string == null) {
            string = "";
        }
        MainActivity.postResultToWeb(this.callbackId, this.activity, "{\"uri\":" + JSONObject.quote(string) + "}");
        return Unit.INSTANCE;
    }

    public PickedUriReply(MainActivity mainActivity, String callbackId) {
        super(1);
        this.activity = mainActivity;
        this.callbackId = callbackId;
    }
}
