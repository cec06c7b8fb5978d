/*
 * Second step of video recording, run with the microphone permission result. When granted, it
 * creates an empty .mp4 temp file in the cache directory and exposes it as a content Uri through
 * the FileProvider authority. It then stores a RecordResultHandler for that file in
 * MainActivity.videoCaptureCallback and launches captureVideoLauncher with the Uri. The callback
 * is assigned before the launch call.
 */
package com.cylelio.im;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import app.permission.PermissionStatus;

import java.io.File;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StartRecordingHandler extends Lambda implements Function1 {
    public final String callbackId;
    public final int chatType;
    public final MainActivity activity;
    public final String chatId;

    @Override
    public final Object invoke(Object obj) {
        PermissionStatus micStatus = (PermissionStatus) obj;
        Intrinsics.checkNotNullParameter(micStatus, "micSt");
        // A denied microphone is reported in the same shape as a camera denial, with the
        // microphone status name.
        if (!micStatus.isGranted()) {
            MainActivity.postResultToWeb(this.callbackId, this.activity, "{\"ok\":false,\"reason\":\"perm\",\"status\":\"" + micStatus.name() + "\"}");
        } else {
            try {
                File f = File.createTempFile("cap_", ".mp4", this.activity.getCacheDir());
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths; that and an IOException from createTempFile both
                // land in the catch below.
                Uri u = FileProvider.getUriForFile(this.activity, "com.cylelio.im.fileprovider", f);
                MainActivity mainActivity = this.activity;
                mainActivity.videoCaptureCallback = new RecordResultHandler(f, mainActivity, this.callbackId, this.chatType, this.chatId);
                ActivityResultLauncher<Uri> launcher = this.activity.captureVideoLauncher;
                Intrinsics.checkNotNull(u);
                launcher.launch(u);
            } catch (Exception e) {
                // A failure is reported as {"ok":false,"message":...}, using the exception message
                // or the fixed fallback text when the message is null.
                String message = e.getMessage();
                MainActivity.postResultToWeb(this.callbackId, this.activity, "{\"ok\":false,\"message\":" + JSONObject.quote(message != null ? message : "启动录像失败") + "}");
            }
        }
        return Unit.INSTANCE;
    }

    public StartRecordingHandler(MainActivity mainActivity, String callbackId, int chatType, String chatId) {
        super(1);
        this.activity = mainActivity;
        this.callbackId = callbackId;
        this.chatType = chatType;
        this.chatId = chatId;
    }
}
