package com.cylelio.im;

import java.io.File;

/**
 * Callback for the video capture result; it decides between processing the recorded file and
 * reporting a cancel.
 */
public final class RecordResultHandler extends V.j_2 implements U.l_2 {
    public final File $out;
    public final int $limitMs;
    public final MainActivity this$0;
    public final String $tag;
    public final String $callbackId;

    @Override
    public final Object g(Object obj) {
        boolean captured = ((Boolean) obj).booleanValue();
        // A true result alone is not enough: an empty file means nothing was written, so it is
        // treated the same as a cancel.
        if (captured && this.$out.length() > 0) {
            // Further handling of the recording runs in the activity's coroutine scope, not on
            // this callback.
            d0.v_2.j(this.this$0.coroutineScope, null, new RecordedVideoTask(this.this$0, this.$callbackId, this.$limitMs, this.$tag, this.$out, null), 3);
        } else {
            // Nothing recorded: drop the temp file and report cancellation
            this.$out.delete();
            MainActivity.postResultToWeb(this.$callbackId, this.this$0, "{\"ok\":true,\"canceled\":true}");
        }
        return H.i_2.a;
    }

    public RecordResultHandler(File file, MainActivity mainActivity, String callbackId, int limitMs, String tag) {
        super(1);
        this.$out = file;
        this.this$0 = mainActivity;
        this.$callbackId = callbackId;
        this.$limitMs = limitMs;
        this.$tag = tag;
    }
}
