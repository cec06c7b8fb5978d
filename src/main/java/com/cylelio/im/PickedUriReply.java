package com.cylelio.im;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Single-pick reply; a null URI, meaning nothing was picked, is sent as an empty string.
 */
public final class PickedUriReply extends V.j_2 implements U.l_2 {
    public final String $callbackId;
    public final MainActivity this$0;

    @Override
    public final Object g(Object obj) {
        Uri u = (Uri) obj;
        String string = u != null ? u.toString() : null;
        if (string == null) {
            string = "";
        }
        MainActivity.postResultToWeb(this.$callbackId, this.this$0, V.h_2.a("{\"uri\":", JSONObject.quote(string), "}"));
        return H.i_2.a;
    }

    public PickedUriReply(MainActivity mainActivity, String callbackId) {
        super(1);
        this.this$0 = mainActivity;
        this.$callbackId = callbackId;
    }
}
