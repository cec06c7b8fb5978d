/*
 * Runs as the callback for a camera permission request. A granted camera status chains a
 * microphone permission request whose result goes to StartRecordingHandler, carrying the same
 * callback id, chat type and chat id. Any other status posts a JSON failure to the web page
 * through MainActivity.postResultToWeb and ends the flow.
 */
package com.cylelio.im;

import app.permission.PermissionRequest;
import app.permission.PermissionRequester;
import app.permission.PermissionStatus;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CameraPermissionHandler extends Lambda implements Function1 {
    public final String callbackId;
    public final int chatType;
    public final MainActivity activity;
    public final String chatId;

    @Override
    public final Object invoke(Object obj) {
        PermissionStatus camStatus = (PermissionStatus) obj;
        Intrinsics.checkNotNullParameter(camStatus, "camSt");
        // A denied camera stops here with no microphone request; the status's enum name is
        // embedded as a string, giving {"ok":false,"reason":"perm","status":<name>}.
        if (!camStatus.isGranted()) {
            MainActivity.postResultToWeb(this.callbackId, this.activity, "{\"ok\":false,\"reason\":\"perm\",\"status\":\"" + camStatus.name() + "\"}");
        } else {
            PermissionRequester permissions = this.activity.permissions;
            if (permissions != null) {
                permissions.request(PermissionRequest.MICROPHONE, new StartRecordingHandler(this.activity, this.callbackId, this.chatType, this.chatId));
            } else {
                // If permissions was never assigned, this Kotlin helper throws, so the throw null
                // after it is not reached.
                Intrinsics.throwUninitializedPropertyAccessException("permissions");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }

    public CameraPermissionHandler(MainActivity mainActivity, String callbackId, int chatType, String chatId) {
        super(1);
        this.activity = mainActivity;
        this.callbackId = callbackId;
        this.chatType = chatType;
        this.chatId = chatId;
    }
}
