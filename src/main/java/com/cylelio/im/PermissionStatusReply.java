package com.cylelio.im;

import app.permission.PermissionStatus;

/**
 * Reports a single permission status to the waiting callback as JSON built by the activity.
 */
public final class PermissionStatusReply extends V.j_2 implements U.l_2 {
    public final String $callbackId;
    public final MainActivity this$0;

    @Override
    public final Object g(Object obj) {
        PermissionStatus status = (PermissionStatus) obj;
        V.i_2.e(status, "st");
        MainActivity.postResultToWeb(this.$callbackId, this.this$0, MainActivity.permissionStatusJson(this.this$0, status));
        return H.i_2.a;
    }

    public PermissionStatusReply(MainActivity mainActivity, String callbackId) {
        super(1);
        this.this$0 = mainActivity;
        this.$callbackId = callbackId;
    }
}
