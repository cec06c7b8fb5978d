/*
 * Callback for a permission status query: it turns the returned status into JSON with
 * MainActivity.permissionStatusJson and posts it to the web page under the stored callback id.
 */
package com.cylelio.im;

import app.permission.PermissionStatus;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PermissionStatusReply extends Lambda implements Function1 {
    public final String callbackId;
    public final MainActivity activity;

    @Override
    public final Object invoke(Object obj) {
        PermissionStatus status = (PermissionStatus) obj;
        // The result is posted whether the permission is granted or not; the JSON shape comes
        // entirely from permissionStatusJson.
        Intrinsics.checkNotNullParameter(status, "st");
        MainActivity.postResultToWeb(this.callbackId, this.activity, MainActivity.permissionStatusJson(this.activity, status));
        return Unit.INSTANCE;
    }

    public PermissionStatusReply(MainActivity mainActivity, String callbackId) {
        super(1);
        this.activity = mainActivity;
        this.callbackId = callbackId;
    }
}
