package com.cylelio.im;

import L.d_2;

import android.net.Uri;

/**
 * Coroutine body that copies the picked content URI into a temp file on behalf of MainActivity;
 * the result of the copy is returned as the coroutine value.
 */
public final class UriImportTask extends N.h_2 implements U.p_2 {
    public final Uri $u;
    public final String $name;
    public final MainActivity this$0;

    @Override
    public final d_2 create(Object obj, d_2 completion) {
        return new UriImportTask(this.this$0, this.$u, this.$name, completion);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((UriImportTask) create((d0.s_2) obj, (d_2) obj2)).invokeSuspend(H.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resumed value before any work starts.
        r0.l_2.y(obj);
        Uri uri = this.$u;
        V.i_2.d(uri, "$u");
        // The name is passed through unchanged to the copy.
        return MainActivity.copyUriToTempFile(this.this$0, uri, this.$name);
    }

    public UriImportTask(MainActivity mainActivity, Uri uri, String name, d_2 completion) {
        super(2, completion);
        this.this$0 = mainActivity;
        this.$u = uri;
        this.$name = name;
    }
}
