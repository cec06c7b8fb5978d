/*
 * Receives the outcome of the video capture activity for the temp file it was built with. A
 * capture reported as successful that left a non-empty file is handed to a RecordedVideoTask
 * coroutine launched on the activity's coroutine scope. Anything else removes the file and reports
 * a cancellation to the web page.
 */
package com.cylelio.im;

import java.io.File;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RecordResultHandler extends Lambda implements Function1 {
    public final File out;
    public final int chatType;
    public final MainActivity activity;
    public final String chatId;
    public final String callbackId;

    @Override
    public final Object invoke(Object obj) {
        boolean captured = ((Boolean) obj).booleanValue();
        // Both checks are needed: a true result with a zero-length file counts as nothing
        // recorded, and File.length also returns 0 when the file does not exist.
        if (captured && this.out.length() > 0) {
            BuildersKt.launch(this.activity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RecordedVideoTask(this.activity, this.callbackId, this.chatType, this.chatId, this.out, null));
        } else {
            // Nothing recorded: drop the temp file and report cancellation
            this.out.delete();
            // Cancellation is reported with ok true, which sets it apart from the ok false replies
            // used for permission and launch failures.
            MainActivity.postResultToWeb(this.callbackId, this.activity, "{\"ok\":true,\"canceled\":true}");
        }
        return Unit.INSTANCE;
    }

    public RecordResultHandler(File file, MainActivity mainActivity, String callbackId, int chatType, String chatId) {
        super(1);
        this.out = file;
        this.activity = mainActivity;
        this.callbackId = callbackId;
        this.chatType = chatType;
        this.chatId = chatId;
    }
}
