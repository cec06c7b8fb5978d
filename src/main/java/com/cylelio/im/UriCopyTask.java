package com.cylelio.im;

import L.d_2;

import android.net.Uri;

/**
 * Same copy coroutine as UriImportTask, over a different field name.
 */
public final class UriCopyTask extends N.h_2 implements U.p_2 {
    public final Uri $uri;
    public final String $name;
    public final MainActivity this$0;

    @Override
    public final d_2 create(Object obj, d_2 completion) {
        return new UriCopyTask(this.this$0, this.$uri, this.$name, completion);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((UriCopyTask) create((d0.s_2) obj, (d_2) obj2)).invokeSuspend(H.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resumed value before copying.
        r0.l_2.y(obj);
        Uri uri = this.$uri;
        V.i_2.d(uri, "$u");
        return MainActivity.copyUriToTempFile(this.this$0, uri, this.$name);
    }

    public UriCopyTask(MainActivity mainActivity, Uri uri, String name, d_2 completion) {
        super(2, completion);
        this.this$0 = mainActivity;
        this.$uri = uri;
        this.$name = name;
    }
}
